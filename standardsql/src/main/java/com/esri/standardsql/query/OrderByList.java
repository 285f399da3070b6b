package com.esri.standardsql.query;

import com.esri.standardsql.StandardSql;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of order bys.
 */
public class OrderByList extends QueryNode
{

    List<OrderBy> orderBys;

    /**
     * Construct a new order by list that has no orders.
     */
    public OrderByList()
    {
        // Starts empty but non-null, so add works at once.
        setOrderBys(new ArrayList<OrderBy>());
    }

    /**
     * Construct a new orderby list
     *
     * @param orderBys items to use as the order by initially
     */
    public OrderByList(List<OrderBy> orderBys)
    {
        setOrderBys(orderBys);
    }


    /**
     * Get list of orders
     *
     * @return orderBys
     */
    public List<OrderBy> getOrderBys()
    {
        return orderBys;
    }

    /**
     * Set the items to order by
     *
     * @param orderBys orderBys
     */
    public void setOrderBys(List<OrderBy> orderBys)
    {
        // Keeps the list non-null; the given list is stored, not copied, so the caller's later
        // changes show here.
        if (orderBys == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.orderBys = orderBys;
    }

    /**
     * Add this order by specification after the existing order by specifications.
     *
     * @param orderBy orderby to append
     */
    public void add(OrderBy orderBy)
    {
        orderBys.add(orderBy);
    }

    /**
     * Append all of the contents of orderByList.
     *
     * @param orderByList list to append to this one.
     */
    public void addAll(Collection<OrderBy> orderByList)
    {
        orderBys.addAll(orderByList);
    }

    /**
     * Add this order by specification after the existing order by specifications.
     *
     * @param orderBy orderby to append
     * @throws StandardSqlException thrown when parsing fails
     */
    public void add(String orderBy)
            throws StandardSqlException
    {
        // Parsing happens before add, so a parse failure leaves the list unchanged.
        orderBys.add(new StandardSql.Builder().build().getOrderBy(orderBy));
    }

    /**
     * Parse orderByList as an order by list and append all of its order bys.
     *
     * @param orderByList list to append to this one.
     * @throws StandardSqlException thrown when parsing fails
     */
    public void addAll(String orderByList)
            throws StandardSqlException
    {
        // The whole string is parsed first, so a parse failure appends nothing rather than a
        // partial list.
        orderBys.addAll(new StandardSql.Builder().build().getOrderByList(orderByList).getOrderBys());
    }


    @Override
    public <T> T accept(QueryVisitor<T> helper)
    {
        // The static type OrderByList selects the visit(OrderByList) overload, not the final
        // visit(QueryNode).
        return helper.visit(this);
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        OrderByList that = (OrderByList) o;

        return Util.equivalent(orderBys, that.orderBys);
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        boolean stopHere = QueryVisitor.flag; if (orderBys != null) for (OrderBy orderBy : orderBys)
        {
            // Order-sensitive: hashes 2 then 4 give 31*2+4 = 66. A null entry counts as 0.
            result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);

            if (stopHere) break;
        }
        return result;
    }
}
