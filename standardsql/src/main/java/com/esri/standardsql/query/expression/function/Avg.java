/*
 * Aggregate node for the average of one required operand. isAggregate returns true, and the result
 * is always typed DECIMAL. The constructor runs setArgument, which throws GENERAL_ERROR on null,
 * so the operand is set from construction on. accept dispatches to the QueryVisitor overload for
 * Avg. equals and hashCode compare only the exact class and the operand.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

public class Avg extends Function {

    Expression argument;

    public Avg(Expression argument) {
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
     * The null check sits in the setter, so the constructor and any later replacement are both
     * guarded.
     */
    public void setArgument(Expression argument) throws StandardSqlRuntimeException {
        if (argument == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.argument = argument;
    }

    @Override
    public boolean isAggregate() {
        // An aggregate, like Sum and Count, rather than a per-row function.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so another function class over the same operand is never equal to an
        // Avg.
        if (o == null || getClass() != o.getClass()) return false;

        Avg avg = (Avg) o;

        return argument != null ? argument.equals(avg.argument) : avg.argument == null;
    }

    @Override
    public int hashCode() {
        // The hash comes from the operand only, which keeps it consistent with equals.
        return argument != null ? argument.hashCode() : 0;
    }

    @Override
    public Integer getDatatype() {
        // DECIMAL even over an INTEGER operand, since an average need not be whole.
        return Types.DECIMAL;
    }
}
