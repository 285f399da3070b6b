package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * An ordering comparison of two expressions (e.g. left &lt; right).
 */
public class Comparison extends Expression
{
    Expression left;
    String op;
    Expression right;

    /**
     * @param left  not-null left operand
     * @param op    not-null operator text
     * @param right not-null right operand
     */
    public Comparison(Expression left, String op, Expression right)
    {
        if (op == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        setLeft(left);
        this.op = op;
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
     * Get the operator text.
     *
     * @return op
     */
    public String getOp()
    {
        return op;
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

        Comparison comparison = (Comparison) o;

        if (left != null ? !left.equals(comparison.left) : comparison.left != null)
        {
            return false;
        }
        if (op != null ? !op.equals(comparison.op) : comparison.op != null)
        {
            return false;
        }
        return right != null ? right.equals(comparison.right) : comparison.right == null;
    }

    @Override
    public int hashCode()
    {
        int result = left != null ? left.hashCode() : 0;
        result = 31 * result + (op != null ? op.hashCode() : 0);
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }
}
