/*
 * Represents logical negation as a query-tree node wrapping one non-null expression. It always
 * reports BOOLEAN and sends visitors to their Not overload. Equality and hashing depend only on
 * the wrapped expression.
 */
package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Logical negation of an expression (NOT expression).
 */
public class Not extends Expression
{
    Expression expression;

    /**
     * @param expression not-null negated expression
     */
    public Not(Expression expression)
    {
        // Rejecting null here keeps getExpression from returning null to visitors that walk the
        // tree.
        if (expression == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.expression = expression;
    }

    /**
     * Get the negated expression.
     *
     * @return expression
     */
    public Expression getExpression()
    {
        return expression;
    }

    @Override
    public Integer getDatatype()
    {
        return Types.BOOLEAN;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Not not = (Not) o;

        return expression != null ? expression.equals(not.expression) : not.expression == null;
    }

    @Override
    public int hashCode()
    {
        // The hash is exactly that of the wrapped expression, so NOT x and x share a hash; the
        // class check in equals still keeps them unequal.
        return expression != null ? expression.hashCode() : 0;
    }
}
