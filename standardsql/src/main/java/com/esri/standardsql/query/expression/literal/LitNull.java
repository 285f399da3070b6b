package com.esri.standardsql.query.expression.literal;

import com.esri.standardsql.query.QueryVisitor;

import java.sql.Types;

/**
 * The NULL literal.
 */
public class LitNull extends Literal
{
    public LitNull()
    {
    }

    @Override
    public Object getValue()
    {
        return null;
    }

    @Override
    public Integer getDatatype()
    {
        return Types.NULL;
    }

    @Override
    public <T> T accept(QueryVisitor<T> visitor)
    {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o)
    {
        // Every NULL literal equals every other one.
        if (this == o)
        {
            return true;
        }
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode()
    {
        return 0;
    }
}
