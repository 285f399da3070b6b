package com.esri.standardsql.query.expression;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.sql.Types;
import java.util.List;

/**
 * A searched CASE expression (CASE WHEN condition THEN result ... [ELSE elseExpression] END).
 */
public class CaseWhen extends Expression
{
    List<WhenThen> whenThens;
    Expression elseExpression;

    /**
     * @param whenThens      not-null branches, stored as is
     * @param elseExpression ELSE result, or null if there is none
     */
    public CaseWhen(List<WhenThen> whenThens, Expression elseExpression)
    {
        if (whenThens == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.whenThens = whenThens;
        this.elseExpression = elseExpression;
    }

    /**
     * Get the branches.
     *
     * @return whenThens
     */
    public List<WhenThen> getWhenThens()
    {
        return whenThens;
    }

    /**
     * Get the ELSE result.
     *
     * @return elseExpression, possibly null
     */
    public Expression getElseExpression()
    {
        return elseExpression;
    }

    @Override
    public Integer getDatatype()
    {
        // The type of the first branch whose type is not Types.NULL; else the ELSE's type, or null.
        for (WhenThen whenThen : whenThens)
        {
            Integer datatype = whenThen.getDatatype();
            if (datatype == null || datatype != Types.NULL)
            {
                return datatype;
            }
        }
        return elseExpression != null ? elseExpression.getDatatype() : null;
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

        CaseWhen caseWhen = (CaseWhen) o;

        if (!Util.equivalent(whenThens, caseWhen.whenThens))
        {
            return false;
        }
        return elseExpression != null ? elseExpression.equals(caseWhen.elseExpression) : caseWhen.elseExpression == null;
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        for (WhenThen whenThen : whenThens)
        {
            result = 31 * result + (whenThen != null ? whenThen.hashCode() : 0);
        }
        result = 31 * result + (elseExpression != null ? elseExpression.hashCode() : 0);
        return result;
    }
}
