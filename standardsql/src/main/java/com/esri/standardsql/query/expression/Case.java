package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.sql.Types;
import java.util.List;

/**
 * A simple CASE expression (CASE testValue WHEN value THEN result ... [ELSE elseExpression] END).
 */
public class Case extends Expression
{
    Expression testValue;
    List<WhenThen> whenThens;
    Expression elseExpression;

    /**
     * @param testValue      not-null value compared with each WHEN
     * @param whenThens      not-null branches, stored as is
     * @param elseExpression ELSE result, or null if there is none
     */
    public Case(Expression testValue, List<WhenThen> whenThens, Expression elseExpression)
    {
        if (testValue == null || whenThens == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.testValue = testValue;
        this.whenThens = whenThens;
        this.elseExpression = elseExpression;
    }

    /**
     * Get the tested value.
     *
     * @return testValue
     */
    public Expression getTestValue()
    {
        return testValue;
    }

    /**
     * Get the branches.
     *
     * @return whenThens
     */
    public List<WhenThen> getWhenThens()
    {
        return whenThens;
    }

    /**
     * Get the ELSE result.
     *
     * @return elseExpression, possibly null
     */
    public Expression getElseExpression()
    {
        return elseExpression;
    }

    @Override
    public Integer getDatatype()
    {
        // The type of the first branch whose type is not Types.NULL; else the ELSE's type, or null.
        for (WhenThen whenThen : whenThens)
        {
            Integer datatype = whenThen.getDatatype();
            if (datatype == null || datatype != Types.NULL)
            {
                return datatype;
            }
        }
        return elseExpression != null ? elseExpression.getDatatype() : null;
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

        Case other = (Case) o;

        if (testValue != null ? !testValue.equals(other.testValue) : other.testValue != null)
        {
            return false;
        }
        if (!Util.equivalent(whenThens, other.whenThens))
        {
            return false;
        }
        return elseExpression != null ? elseExpression.equals(other.elseExpression) : other.elseExpression == null;
    }

    @Override
    public int hashCode()
    {
        int result = testValue != null ? testValue.hashCode() : 0;
        for (WhenThen whenThen : whenThens)
        {
            result = 31 * result + (whenThen != null ? whenThen.hashCode() : 0);
        }
        result = 31 * result + (elseExpression != null ? elseExpression.hashCode() : 0);
        return result;
    }
}
