package com.esri.standardsql.query;

import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.util.StandardSqlRuntimeException;

/**
 * Name text of something named, like a table, a column or a function
 */
public class Name extends QueryNode
{
    String text;
    boolean quoted;

    /**
     * Construct a new name from the a string.
     * 
     * @param name Text of the name item
     * @param quoted true if this name item is in quotes
     */
    public Name(String name, boolean quoted)
    {
        setText(name);
        setQuoted(quoted);
    }

    /**
     * Copy constructor.
     * 
     * @param otherName name to copy from
     */
    public Name(Name otherName)
    {
        // A null otherName throws NullPointerException here, and the copy gets the same text and
        // quoted flag.
        setText(otherName.getText());
        setQuoted(otherName.isQuoted());
    }

    /**
     * Get the text of the name itself (disregarding the quotes).
     * 
     * @return name
     */
    public String getText()
    {
        return text;
    }

    /**
     * Set the text of the name itself. Don't included quotes and note that a not-null
     * string must be provided.
     * 
     * @param text text
     */
    public void setText(String text)
    {
        if (text == null)
        {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        this.text = text;
    }

    /**
     * Get the quoted flag
     *
     * @return true if in quotes
     */
    public boolean isQuoted()
    {
        return quoted;
    }

    /**
     * Set the quoted flag.
     * 
     * @param quoted quoted flag
     */
    public void setQuoted(boolean quoted)
    {
        this.quoted = quoted;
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
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Name name = (Name) o;

        // The quoted flag is not compared, so a quoted and an unquoted name with the same text are
        // equal.
        if (text != null ? !text.equals(name.text) : name.text != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses text only, matching equals, so equal names always hash alike.
        return text != null ? text.hashCode() : 0;
    }
}
