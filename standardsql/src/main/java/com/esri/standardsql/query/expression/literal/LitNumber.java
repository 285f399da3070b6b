package com.esri.standardsql.query.expression.literal;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A numeric literal.
 */
public class LitNumber extends Literal
{
    BigDecimal value;

    /**
     * @param value not-null value
     */
    public LitNumber(BigDecimal value)
    {
        if (value == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.value = value;
    }

    @Override
    public BigDecimal getValue()
    {
        return value;
    }

    @Override
    public Integer getDatatype()
    {
        // No digits after the point (e.g. 12 or 1E3) makes an integer; 1.5 or 1.0 is a decimal.
        return value.scale() <= 0 ? Types.INTEGER : Types.DECIMAL;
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

        LitNumber litNumber = (LitNumber) o;

        // Compared by numeric value, so 1 and 1.00 are equal.
        return value != null ? litNumber.value != null && value.compareTo(litNumber.value) == 0 : litNumber.value == null;
    }

    @Override
    public int hashCode()
    {
        // Trailing zeros are stripped so that numerically equal values hash alike.
        return value != null ? value.stripTrailingZeros().hashCode() : 0;
    }
}
