package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * Logical conjunction of two expressions (left AND right).
 */
public class And extends Expression
{
    Expression left;
    Expression right;

    /**
     * @param left  not-null left operand
     * @param right not-null right operand
     */
    public And(Expression left, Expression right)
    {
        if (left == null || right == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.left = left;
        this.right = right;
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
     * Get the right operand.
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

        And and = (And) o;

        // Operands are compared by position, so a AND b and b AND a are not equal.
        if (left != null ? !left.equals(and.left) : and.left != null)
        {
            return false;
        }
        return right != null ? right.equals(and.right) : and.right == null;
    }

    @Override
    public int hashCode()
    {
        int result = left != null ? left.hashCode() : 0;
        result = 31 * result + (right != null ? right.hashCode() : 0);
        return result;
    }
}
