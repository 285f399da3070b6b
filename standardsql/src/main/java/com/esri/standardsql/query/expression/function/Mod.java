/*
 * Holds the dividend and divisor of a modulo call as a node in a query expression tree, which a
 * QueryVisitor walks through accept. The constructor routes both operands through their setters,
 * so creation and later replacement share one null check. Equality and hashing combine both
 * operands in position order, and the reported type comes from the dividend.
 */
package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * Non-aggregate node over a dividend and a divisor. Both are non-null from construction on.
 */
public class Mod extends Function {

    Expression argument;
    Expression divisor;

    /**
     * The dividend is set first, so when both operands are null the exception comes from
     * setArgument and the divisor is never checked.
     */
    public Mod(Expression argument, Expression divisor) {
        this.setArgument(argument);
        this.setDivisor(divisor);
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

    public Expression getDivisor() {
        return divisor;
    }

    /**
     * The throw comes before the assignment, so a rejected null leaves the previous divisor in
     * place.
     */
    public void setDivisor(Expression divisor) throws StandardSqlRuntimeException {
        if (divisor == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }

        this.divisor = divisor;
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

        Mod mod = (Mod) o;

        if (argument != null ? !argument.equals(mod.argument) : mod.argument != null) return false;
        return divisor != null ? divisor.equals(mod.divisor) : mod.divisor == null;
    }

    @Override
    public int hashCode() {
        // Worked example: operand hashes 3 and 5 give 31*3+5 = 98, while swapped they give 31*5+3
        // = 158.
        int result = argument != null ? argument.hashCode() : 0;
        // Order-dependent, like equals: MOD(a, b) and MOD(b, a) generally hash differently.
        result = 31 * result + (divisor != null ? divisor.hashCode() : 0);
        return result;
    }

    @Override
    public Integer getDatatype() {
        // The result type follows the dividend only; the divisor never affects it.
        return argument.getDatatype();
    }
}
