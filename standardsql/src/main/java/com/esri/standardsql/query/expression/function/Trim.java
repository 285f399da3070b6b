package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Non-aggregate node over a trim unit and two string operands. The unit and both operands are
 * non-null from construction on.
 */
public class Trim extends Function {

    /**
     * Which end of the string is trimmed.
     */
    public enum Unit {
        BOTH, LEADING, TRAILING
    }

    Unit unit;
    Expression argument;
    Expression argument2;

    public Trim(Unit unit, Expression argument, Expression argument2) {
        this.setUnit(unit);
        this.setArgument(argument);
        this.setArgument2(argument2);
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) throws StandardSqlRuntimeException {
        if (unit == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.unit = unit;
    }

    public Expression getArgument() {
        return argument;
    }

    public void setArgument(Expression argument) throws StandardSqlRuntimeException {
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    public Expression getArgument2() {
        return argument2;
    }

    public void setArgument2(Expression argument2) throws StandardSqlRuntimeException {
        if (argument2 == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument2 = argument2;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Trim trim = (Trim) o;

        // The unit counts too, so a LEADING trim never equals a TRAILING one over the same
        // operands.
        if (unit != trim.unit) return false;
        if (argument != null ? !argument.equals(trim.argument) : trim.argument != null) return false;
        return argument2 != null ? argument2.equals(trim.argument2) : trim.argument2 == null;
    }

    @Override
    public int hashCode() {
        int result = unit != null ? unit.hashCode() : 0;
        result = 31 * result + (argument != null ? argument.hashCode() : 0);
        result = 31 * result + (argument2 != null ? argument2.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Always VARCHAR, independent of the unit and the operands' types.
        return Types.VARCHAR;
    }
}
