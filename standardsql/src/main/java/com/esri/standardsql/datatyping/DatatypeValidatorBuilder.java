package com.esri.standardsql.datatyping;

/**
 * <p>Abstract class to build Datatype Validators.
 */
public abstract class DatatypeValidatorBuilder
{

    /**
     * Stays null until requiredDatatype() is called, and a null argument is stored as given.
     */
    Integer requiredDatatype;

    protected DatatypeValidatorBuilder()
    {
        // don't allow other constructions
    }

    /**
     * <p>Build the Datatype Validator.  The Datatype Validator can be used to test queries in search of incorrect Datatypes.
     */
    public abstract DatatypeValidator build();


    /**
     * <p>Sets the required Datatype.
     */
    public DatatypeValidatorBuilder requiredDatatype(Integer requiredDatatype)
    {
        this.requiredDatatype = requiredDatatype;
        // Returning this lets the setter chain straight into build().
        return this;
    }

}
