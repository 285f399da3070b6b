package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * Non-aggregate node over one operand, taking its absolute value. The operand is non-null from
 * construction on.
 */
public class Abs extends Function {

    Expression argument;

    public Abs(Expression argument) {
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
        // Null is rejected here, so getDatatype can read the operand's type without a null check.
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Abs abs = (Abs) o;

        return argument != null ? argument.equals(abs.argument) : abs.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Follows the operand's type, so ABS of an INTEGER stays INTEGER.
        return argument.getDatatype();
    }
}
