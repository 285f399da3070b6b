package com.esri.standardsql.evaluation;

/**
 * Builder to construct a LiteralEvaluator object.
 * 
 */
public abstract class LiteralEvaluatorBuilder
{

    /**
     * Whether the current datetime, timestamp and date are resolved.
     */
    boolean resolveCurrentDatesAndTime = false;

    public static boolean flag;
    
    /**
     * <p>Cannot access the constructor of this  class.
     */
    protected LiteralEvaluatorBuilder()
    {
        // don't allow other constructions
    }

    /**
     * Build a LiteralEvaluator object.
     * 
     * @return The configured evaluator
     */
    public abstract LiteralEvaluator build();


    /**
     * Defaults to false.
     * 
     * @param resolveCurrentDatesAndTime if true the current datetime, timestamp and date will be resolved.
     * @return A
     *  builder with the resolveCurrentDatesAndTime set.
     */
    public LiteralEvaluatorBuilder resolveCurrentDatesAndTime(boolean resolveCurrentDatesAndTime)
    {
        // Calling again overwrites the earlier value; it stays false unless set.
        this.resolveCurrentDatesAndTime = resolveCurrentDatesAndTime;
        // Returning this lets the setter chain straight into build().
        return this;
    }




}
