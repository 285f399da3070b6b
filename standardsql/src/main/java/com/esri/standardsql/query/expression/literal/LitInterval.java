package com.esri.standardsql.query.expression.literal;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.datatyping.DataTypes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.time.Duration;

/**
 * An interval literal (e.g. INTERVAL '1' DAY).
 */
public class LitInterval extends Literal
{
    Duration value;

    /**
     * @param value not-null length of the interval
     */
    public LitInterval(Duration value)
    {
        if (value == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.value = value;
    }

    @Override
    public Duration getValue()
    {
        return value;
    }

    @Override
    public Integer getDatatype()
    {
        return DataTypes.LITERAL_INTERVAL;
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

        LitInterval litInterval = (LitInterval) o;

        return value != null ? value.equals(litInterval.value) : litInterval.value == null;
    }

    @Override
    public int hashCode()
    {
        return value != null ? value.hashCode() : 0;
    }
}
