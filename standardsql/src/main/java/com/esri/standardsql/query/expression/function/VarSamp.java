/*
 * Represents a one-argument aggregate function node over a non-null expression. Visitors receive
 * it through accept, and its result type is fixed at DECIMAL.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

public class VarSamp extends Function {

    Expression argument;

    public VarSamp(Expression argument) {
        this.setArgument(argument);
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Expression getArgument() {
        return argument;
    }

    /**
     * Rejects null with GENERAL_ERROR before assigning, so a failed call leaves the earlier
     * argument in place.
     */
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
        if (o == null || getClass() != o.getClass()) return false;

        VarSamp varSamp = (VarSamp) o;

        return argument != null ? argument.equals(varSamp.argument) : varSamp.argument == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the argument, so a Var or VarPop over the same argument shares this hash
        // but, per equals, is not equal.
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        return Types.DECIMAL;
    }
}
