package com.esri.standardsql.query.expression.literal;

/**
 * Base class of the date, time and timestamp literals.
 */
public abstract class LitTemporal extends Literal
{
    boolean now;

    /**
     * @param now true if the literal is CURRENT_DATE, CURRENT_TIME or CURRENT_TIMESTAMP
     */
    protected LitTemporal(boolean now)
    {
        this.now = now;
    }

    /**
     * Tell whether the literal stands for the current date or time.
     *
     * @return true for CURRENT_DATE, CURRENT_TIME or CURRENT_TIMESTAMP
     */
    public boolean isNow()
    {
        return now;
    }
}
