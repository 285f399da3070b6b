package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.literal.Literal;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * A null test (expression IS [NOT] NULL).
 */
public class IsNull extends Expression
{
    boolean not;
    Expression expression;

    /**
     * @param not        true for IS NOT NULL
     * @param expression not-null tested expression
     */
    public IsNull(boolean not, Expression expression)
    {
        if (expression == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.not = not;
        this.expression = expression;
    }

    /**
     * Get the negation flag.
     *
     * @return true for IS NOT NULL
     */
    public boolean isNot()
    {
        return not;
    }

    /**
     * Get the tested expression.
     *
     * @return expression
     */
    public Expression getExpression()
    {
        return expression;
    }

    /**
     * Tell whether the tested expression is a literal.
     *
     * @return true if the operand is a literal
     */
    public boolean isLiteral()
    {
        return expression instanceof Literal;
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

        IsNull isNull = (IsNull) o;

        if (not != isNull.not)
        {
            return false;
        }
        return expression != null ? expression.equals(isNull.expression) : isNull.expression == null;
    }

    @Override
    public int hashCode()
    {
        int result = not ? 1 : 0;
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        return result;
    }
}
