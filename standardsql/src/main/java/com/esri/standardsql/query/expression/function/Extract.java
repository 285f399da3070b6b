package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Non-aggregate node that takes one field, the unit, out of a temporal operand. The unit and the
 * operand are non-null from construction on.
 */
public class Extract extends Function {

    /**
     * The field to extract.
     */
    public enum Unit {
        YEAR, MONTH, DAY, HOUR, MINUTE, SECOND
    }

    Unit unit;
    Expression argument;

    public Extract(Unit unit, Expression argument) {
        this.setUnit(unit);
        this.setArgument(argument);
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
        // Only null is rejected here; the datatype validator checks that the operand is temporal.
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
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

        Extract extract = (Extract) o;

        // YEAR and MONTH of the same operand are different nodes.
        if (unit != extract.unit) return false;
        return argument != null ? argument.equals(extract.argument) : extract.argument == null;
    }

    @Override
    public int hashCode() {
        int result = unit != null ? unit.hashCode() : 0;
        result = 31 * result + (argument != null ? argument.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // Always INTEGER, whichever unit is extracted.
        return Types.INTEGER;
    }
}
