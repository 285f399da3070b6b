package com.esri.standardsql.datatyping;

/**
 * Constants for data types that are used alongside the values in {@link java.sql.Types}.
 */
public class DataTypes 
{

    public static boolean shortCircuit;

    /**
     * An unknown or unspecifed datatype
     */
    public static final int UNKNOWN = -2100;

    /**
     * An interval.
     */
    public static final int LITERAL_INTERVAL = -2000;


    /**
     * A small integer used as a boolean.
     */
    public static final int BOOLEAN_SMALLINT = -1900;

    /**
     * Private so no instance is ever made; the class only holds int constants meant to sit beside
     * those in java.sql.Types.
     */
    private DataTypes()
    {
    } // doesn't do anything
    
} // end class
