package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * A range test (testValue [NOT] BETWEEN left AND right).
 */
public class Between extends Expression
{
    boolean not;
    Expression testValue;
    Expression left;
    Expression right;

    /**
     * @param not       true for NOT BETWEEN
     * @param testValue not-null tested value
     * @param left      not-null lower bound
     * @param right     not-null upper bound
     */
    public Between(boolean not, Expression testValue, Expression left, Expression right)
    {
        if (testValue == null || left == null || right == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.not = not;
        this.testValue = testValue;
        this.left = left;
        this.right = right;
    }

    /**
     * Get the negation flag.
     *
     * @return true for NOT BETWEEN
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
     * Get the lower bound.
     *
     * @return left
     */
    public Expression getLeft()
    {
        return left;
    }

    /**
     * Get the upper bound.
     *
     * @return right
     */
    public Expression getRight()
    {
        return right;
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

        Between between = (Between) o;

        if (not != between.not)
        {
            return false;
        }
        if (testValue != null ? !testValue.equals(between.testValue) : between.testValue != null)
        {
            return false;
        }
        if (left != null ? !left.equals(between.left) : between.left != null)
        {
            return false;
        }
        return right != null ? right.equals(between.right) : between.right == null;
    }

    @Override
    public int hashCode()
    {
        int result = not ? 1 : 0;
        result = 31 * result + (testValue != null ? testValue.hashCode() : 0);
        result = 31 * result + (left != null ? left.hashCode() : 0);
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }
}
