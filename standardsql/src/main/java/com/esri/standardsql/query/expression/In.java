package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * A membership test (testValue [NOT] IN (comparisonList)).
 */
public class In extends Expression
{
    boolean not;
    Expression testValue;
    ExpressionList comparisonList;

    /**
     * @param not            true for NOT IN
     * @param testValue      not-null tested value
     * @param comparisonList not-null list of values to test against
     */
    public In(boolean not, Expression testValue, ExpressionList comparisonList)
    {
        if (testValue == null || comparisonList == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.not = not;
        this.testValue = testValue;
        this.comparisonList = comparisonList;
    }

    /**
     * Get the negation flag.
     *
     * @return true for NOT IN
     */
    public boolean isNot()
    {
        return not;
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
     * Get the list of values to test against.
     *
     * @return comparisonList
     */
    public ExpressionList getComparisonList()
    {
        return comparisonList;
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

        In in = (In) o;

        if (not != in.not)
        {
            return false;
        }
        if (testValue != null ? !testValue.equals(in.testValue) : in.testValue != null)
        {
            return false;
        }
        return comparisonList != null ? comparisonList.equals(in.comparisonList) : in.comparisonList == null;
    }

    @Override
    public int hashCode()
    {
        int result = not ? 1 : 0;
        result = 31 * result + (testValue != null ? testValue.hashCode() : 0);
        result = 31 * result + (comparisonList != null ? comparisonList.hashCode() : 0);
        return result;
    }
}
