package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * A sign applied to an expression (e.g. -x or +x).
 */
public class Unary extends Expression
{
    String op;
    Expression expression;

    /**
     * @param op         not-null operator text
     * @param expression not-null operand
     */
    public Unary(String op, Expression expression)
    {
        if (op == null || expression == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.op = op;
        this.expression = expression;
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
     * Get the operand.
     *
     * @return expression
     */
    public Expression getExpression()
    {
        return expression;
    }

    @Override
    public Integer getDatatype()
    {
        // A sign does not change the type of its operand.
        return expression.getDatatype();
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

        Unary unary = (Unary) o;

        if (op != null ? !op.equals(unary.op) : unary.op != null)
        {
            return false;
        }
        return expression != null ? expression.equals(unary.expression) : unary.expression == null;
    }

    @Override
    public int hashCode()
    {
        int result = op != null ? op.hashCode() : 0;
        result = 31 * result + (expression != null ? expression.hashCode() : 0);
        return result;
    }
}
