package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * One item of a selection list: an expression with an optional alias, or an asterisk.
 */
public class Selection extends QueryNode
{
    Expression expression;
    boolean asterisk;
    Name alias;

    /**
     * Construct a new selection.
     *
     * @param expression selected expression; null only for an asterisk
     * @param asterisk   true if this selection is *
     * @param alias      alias of the selection, or null if there is none
     */
    public Selection(Expression expression, boolean asterisk, Name alias)
    {
        if (expression == null && !asterisk)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.expression = expression;
        this.asterisk = asterisk;
        this.alias = alias;
    }

    /**
     * Get the selected expression.
     *
     * @return expression, null for an asterisk
     */
    public Expression getExpression()
    {
        return expression;
    }

    /**
     * Get the asterisk flag.
     *
     * @return true if this selection is *
     */
    public boolean isAsterisk()
    {
        return asterisk;
    }

    /**
     * Get the alias.
     *
     * @return alias, possibly null
     */
    public Name getAlias()
    {
        return alias;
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

        Selection selection = (Selection) o;

        if (asterisk != selection.asterisk)
        {
            return false;
        }
        if (expression != null ? !expression.equals(selection.expression) : selection.expression != null)
        {
            return false;
        }
        return alias != null ? alias.equals(selection.alias) : selection.alias == null;
    }

    @Override
    public int hashCode()
    {
        int result = expression != null ? expression.hashCode() : 0;
        result = 31 * result + (asterisk ? 1 : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        return result;
    }
}
