/*
 * An aggregate over one operand, modelled as a query-tree node. The constructor relies on
 * setArgument for the non-null rule, and accept dispatches to the visitor. getDatatype asks the
 * operand for its type on each call, so replacing the operand later changes the node's reported
 * type too.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

public class Min extends Function {

    Expression argument;

    public Min(Expression argument) {
        this.setArgument(argument);
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor) {
        // The static type Min picks the visitor overload that accepts a Min, and that overload's
        // result is returned unchanged.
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
        // Reported as an aggregate, the same as Max.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass equality rather than instanceof, so an instance of a Min subclass never equals
        // a plain Min.
        if (o == null || getClass() != o.getClass()) return false;

        Min min = (Min) o;

        return argument != null ? argument.equals(min.argument) : min.argument == null;
    }

    @Override
    public int hashCode() {
        // Only the operand's hash. MIN(x) and MAX(x) collide in hash tables, but equals separates
        // them.
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // Follows the operand's type, like Max.
        return argument.getDatatype();
    }
}
