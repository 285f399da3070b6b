package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.util.List;

/**
 * The selections of a statement, in the order they are written.
 */
public class SelectionList extends QueryNode
{
    List<Selection> selections;

    /**
     * Construct a new selection list. The given list is stored, not copied; null throws.
     *
     * @param selections selections of the list
     */
    public SelectionList(List<Selection> selections)
    {
        if (selections == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.selections = selections;
    }

    /**
     * Get the selections.
     *
     * @return selections
     */
    public List<Selection> getSelections()
    {
        return selections;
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

        SelectionList that = (SelectionList) o;
        return Util.equivalent(selections, that.selections);
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        for (Selection selection : selections)
        {
            // Order-sensitive, and a null entry counts as 0, matching Util.equivalent.
            result = 31 * result + (selection != null ? selection.hashCode() : 0);
        }
        return result;
    }
}
