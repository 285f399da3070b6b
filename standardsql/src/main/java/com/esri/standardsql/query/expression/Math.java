package com.esri.standardsql.query.expression;

import com.esri.standardsql.QueryUtil;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.datatyping.DataTypes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.sql.Types;

/**
 * An arithmetic operation on two expressions (e.g. left + right). This class hides
 * java.lang.Math inside this package.
 */
public class Math extends Expression
{
    Expression left;
    String op;
    Expression right;

    /**
     * @param left  not-null left operand
     * @param op    not-null operator text
     * @param right not-null right operand
     */
    public Math(Expression left, String op, Expression right)
    {
        if (left == null || op == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.left = left;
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
        Integer leftType = left.getDatatype();
        Integer rightType = right.getDatatype();

        // Temporal arithmetic keeps the temporal type, except that the difference of two temporal
        // values is an interval.
        if (QueryUtil.isTemporal(leftType))
        {
            if ("-".equals(op) && QueryUtil.isTemporal(rightType))
            {
                return DataTypes.LITERAL_INTERVAL;
            }
            return leftType;
        }

        // Integer operands give an integer, except for division.
        if (QueryUtil.isInteger(leftType) && QueryUtil.isInteger(rightType) && !"/".equals(op))
        {
            return Types.INTEGER;
        }
        return Types.DECIMAL;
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

        Math math = (Math) o;

        if (left != null ? !left.equals(math.left) : math.left != null)
        {
            return false;
        }
        if (op != null ? !op.equals(math.op) : math.op != null)
        {
            return false;
        }
        return right != null ? right.equals(math.right) : math.right == null;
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
