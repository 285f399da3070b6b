package com.esri.standardsql.query.expression.literal;

import com.esri.standardsql.query.expression.Expression;

/**
 * Base class of the literal values written in a query.
 */
public abstract class Literal extends Expression
{
    /**
     * Get the value of the literal. Subclasses narrow the return type.
     *
     * @return value
     */
    public abstract Object getValue();

    /**
     * The value as text; a string literal gives its text without quotes.
     */
    @Override
    public String toString()
    {
        return String.valueOf(getValue());
    }
}
