package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * Non-aggregate node over one operand, rounding up. The operand is non-null from construction
 * on.
 */
public class Ceiling extends Function {

    Expression argument;

    public Ceiling(Expression argument) {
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
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a Floor over the same operand is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        Ceiling ceiling = (Ceiling) o;

        return argument != null ? argument.equals(ceiling.argument) : ceiling.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Follows the operand's type. setArgument keeps argument non-null, so this call is safe.
        return argument.getDatatype();
    }
}
