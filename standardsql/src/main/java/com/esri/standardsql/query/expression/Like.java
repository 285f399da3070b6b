package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.expression.literal.LitString;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * A pattern match (testValue [NOT] LIKE compareValue [ESCAPE escape]).
 */
public class Like extends Expression
{
    boolean not;
    Expression testValue;
    Expression compareValue;
    LitString escape;

    /**
     * @param not          true for NOT LIKE
     * @param testValue    not-null tested value
     * @param compareValue not-null pattern
     * @param escape       escape character, or null if there is none
     */
    public Like(boolean not, Expression testValue, Expression compareValue, LitString escape)
    {
        if (testValue == null || compareValue == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.not = not;
        this.testValue = testValue;
        this.compareValue = compareValue;
        this.escape = escape;
    }

    /**
     * Get the negation flag.
     *
     * @return true for NOT LIKE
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
     * Get the pattern.
     *
     * @return compareValue
     */
    public Expression getCompareValue()
    {
        return compareValue;
    }

    /**
     * Get the escape character.
     *
     * @return escape, possibly null
     */
    public LitString getEscape()
    {
        return escape;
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

        Like like = (Like) o;

        if (not != like.not)
        {
            return false;
        }
        if (testValue != null ? !testValue.equals(like.testValue) : like.testValue != null)
        {
            return false;
        }
        if (compareValue != null ? !compareValue.equals(like.compareValue) : like.compareValue != null)
        {
            return false;
        }
        return escape != null ? escape.equals(like.escape) : like.escape == null;
    }

    @Override
    public int hashCode()
    {
        int result = not ? 1 : 0;
        result = 31 * result + (testValue != null ? testValue.hashCode() : 0);
        result = 31 * result + (compareValue != null ? compareValue.hashCode() : 0);
        result = 31 * result + (escape != null ? escape.hashCode() : 0);
        return result;
    }
}
