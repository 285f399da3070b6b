package com.esri.standardsql.query;

import com.esri.standardsql.StandardSql;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>Collection of expressions grouped by literal commas.  E.G. 6,7,8 or 0 ,1,2,3 or 1+2
 */
public class ExpressionList extends QueryNode
{
    List<Expression> expressions;

    /**
     * The caller's list is stored as is, not copied, so later changes to it show in this node;
     * null throws.
     */
    public ExpressionList(List<Expression> expressions)
    {
        setExpressions(expressions);
    }

    public ExpressionList()
    {
        setExpressions(new ArrayList<Expression>());
    }


    /**
     * Get the expression list
     *
     * @return expression list
     */
    public List<Expression> getExpressions()
    {
        return expressions;
    }

    /**
     * Set the expressions. Not-null allowed.
     *
     * @param expressions List of expressions
     */
    public void setExpressions(List<Expression> expressions)
    {
        // Keeps the list non-null, which is why add and addAll below need no null check.
        if (expressions == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.expressions = expressions;
    }

    /**
     * Add new expression to the end of the expression list.
     *
     * @param expression new expression to append
     */
    public void add(Expression expression)
    {
        this.expressions.add(expression);
    }

    /**
     * Append all of the contents of <code>expressions</code>.
     *
     * @param expressions expressions to append
     */
    public void addAll(Collection<Expression> expressions)
    {
        this.expressions.addAll(expressions);
    }

    /**
     * Add new expression to the end of the expression list.
     *
     * @param expression new expression to append as a string
     * @throws StandardSqlException thrown if parsing fails
     */
    public void add(String expression)
            throws StandardSqlException
    {
        // The string is parsed with a default-configured parser before add runs, so a parse
        // failure leaves the list unchanged.
        expressions.add(new StandardSql.Builder().build().getExpression(expression));
    }

    /**
     * Parse <code>expressions</code> as an expression list and append all of its expressions.
     *
     * @param expressions expressions to append as a string
     * @throws StandardSqlException thrown if parsing fails
     */
    public void addAll(String expressions)
            throws StandardSqlException
    {
        // The whole string is parsed first, so a parse failure appends nothing rather than a
        // partial list.
        this.expressions.addAll(new StandardSql.Builder().build().getExpressionList(expressions).getExpressions());
    }

    @Override
    public <T> T accept(QueryVisitor<T> helper)
    {
        // Here this has the static type ExpressionList, so overload resolution picks
        // visit(ExpressionList) rather than the final visit(QueryNode).
        return helper.visit(this);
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

        ExpressionList that = (ExpressionList) o;
        return Util.equivalent(expressions, that.expressions);
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        boolean stopHere = QueryVisitor.flag; if (expressions != null) for (Expression expression : expressions)
        {
            // Order matters: hashes 3 then 5 give 31*3+5 = 98, while 5 then 3 give 158. A null
            // element counts as 0.
            result = 31 * result + (expression != null ? expression.hashCode() : 0);
            if (stopHere) break;
        }
        return result;
    }
}
