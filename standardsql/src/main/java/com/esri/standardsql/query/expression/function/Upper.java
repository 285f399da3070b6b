/*
 * Represents a one-argument function node holding a non-null expression. It dispatches to a
 * QueryVisitor and is not an aggregate. It declares a VARCHAR result type regardless of the
 * argument's type.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

public class Upper extends Function {

    Expression argument;

    /**
     * Goes through setArgument, so a null argument fails here with GENERAL_ERROR instead of
     * leaving the field empty.
     */
    public Upper(Expression argument) {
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
        if (o == null || getClass() != o.getClass()) return false;

        Upper upper = (Upper) o;

        // Equality is structural: two nodes are equal when their argument expressions are equal,
        // which matches the hashCode below.
        return argument != null ? argument.equals(upper.argument) : upper.argument == null;
    }

    @Override
    public int hashCode() {
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        return Types.VARCHAR;
    }
}
