package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * An order by specification (e.g. expression ASC)
 */
public class OrderBy extends QueryNode
{
    Expression expression;
    String order = null;

    public OrderBy(Expression expression, String order)
    {
        // A null expression throws here; a null order is allowed and means no order was given.
        setExpression(expression);
        setOrder(order);
    }


    /**
     * Get the expression being ordered by
     *
     * @return expression
     */
    public Expression getExpression()
    {
        return expression;
    }

    /**
     * Set the expression.
     *
     * @param expr not-null expression
     */
    public void setExpression(Expression expr)
    {
        if (expr == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        expression = expr;
    }

    /**
     * Get how the order is specified. This is the string after the expression
     *
     * @return order, possibly null if no order is specified.
     */
    public String getOrder()
    {
        return order;
    }

    /**
     * Specify the order of a the order by setting. This is left nullable if forgoed.
     *
     * @param order usually ASC or DESC.  The exact value is not verified.
     */
    public void setOrder(String order)
    {
        this.order = order;
    }

    @Override
    public <T> T accept(QueryVisitor<T> helper)
    {
        return helper.visit(this);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        OrderBy orderBy = (OrderBy) o;

        // The order strings are compared exactly, so "asc" and "ASC" are not equal, and null only
        // matches null.
        if (expression != null ? !expression.equals(orderBy.expression) : orderBy.expression != null)
            return false;
        if (order != null ? !order.equals(orderBy.order) : orderBy.order != null)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = expression != null ? expression.hashCode() : 0;
        // Example: expression hash 7 with a null order gives 31*7+0 = 217.
        result = 31 * result + (order != null ? order.hashCode() : 0);
        return result;
    }
}
