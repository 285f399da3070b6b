package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Aggregate node over one operand. The operand is non-null from construction on.
 */
public class StdDevSamp extends Function {

    Expression argument;

    public StdDevSamp(Expression argument) {
        this.setArgument(argument);
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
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

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps StdDevSamp unequal to StdDev or StdDevPop over the same
        // operand.
        if (o == null || getClass() != o.getClass()) return false;

        StdDevSamp stdDevSamp = (StdDevSamp) o;

        return argument != null ? argument.equals(stdDevSamp.argument) : stdDevSamp.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Always DECIMAL, regardless of the operand's type.
        return Types.DECIMAL;
    }
}
