package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * One branch of a CASE expression (WHEN when THEN then).
 */
public class WhenThen extends Expression
{
    Expression when;
    Expression then;

    /**
     * @param when not-null condition, or value compared with the CASE test value
     * @param then not-null result of the branch
     */
    public WhenThen(Expression when, Expression then)
    {
        if (when == null || then == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.when = when;
        this.then = then;
    }

    /**
     * Get the WHEN expression.
     *
     * @return when
     */
    public Expression getWhen()
    {
        return when;
    }

    /**
     * Get the THEN expression.
     *
     * @return then
     */
    public Expression getThen()
    {
        return then;
    }

    @Override
    public Integer getDatatype()
    {
        // A branch has the type of its result.
        return then.getDatatype();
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

        WhenThen whenThen = (WhenThen) o;

        if (when != null ? !when.equals(whenThen.when) : whenThen.when != null)
        {
            return false;
        }
        return then != null ? then.equals(whenThen.then) : whenThen.then == null;
    }

    @Override
    public int hashCode()
    {
        int result = when != null ? when.hashCode() : 0;
        result = 31 * result + (then != null ? then.hashCode() : 0);
        return result;
    }
}
