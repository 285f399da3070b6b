package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * An equality or inequality test of two expressions (left = right, or left &lt;&gt; right).
 */
public class Equals extends Expression
{
    Expression left;
    boolean not;
    Expression right;

    /**
     * @param left  not-null left operand
     * @param equal true for an equality test, false for an inequality test
     * @param right not-null right operand
     */
    public Equals(Expression left, boolean equal, Expression right)
    {
        setLeft(left);
        this.not = !equal;
        setRight(right);
    }

    /**
     * Get the left operand.
     *
     * @return left
     */
    public Expression getLeft()
    {
        return left;
    }

    /**
     * Set the left operand.
     *
     * @param left not-null left operand
     */
    public void setLeft(Expression left)
    {
        if (left == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.left = left;
    }

    /**
     * Get the right operand.
     *
     * @return right
     */
    public Expression getRight()
    {
        return right;
    }

    /**
     * Set the right operand.
     *
     * @param right not-null right operand
     */
    public void setRight(Expression right)
    {
        if (right == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.right = right;
    }

    /**
     * Get the negation flag.
     *
     * @return true for an inequality test
     */
    public boolean isNot()
    {
        return not;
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

        Equals equals = (Equals) o;

        if (not != equals.not)
        {
            return false;
        }
        if (left != null ? !left.equals(equals.left) : equals.left != null)
        {
            return false;
        }
        return right != null ? right.equals(equals.right) : equals.right == null;
    }

    @Override
    public int hashCode()
    {
        int result = left != null ? left.hashCode() : 0;
        result = 31 * result + (not ? 1 : 0);
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }
}
