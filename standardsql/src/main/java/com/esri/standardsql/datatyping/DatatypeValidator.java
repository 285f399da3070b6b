package com.esri.standardsql.datatyping;

import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.QueryNode;

/**
 * Validates data types for a given element or elements.
 * <p>
 * Validators are constructed by a sub-class of {@link DatatypeValidatorBuilder}.
 *
 */
public interface DatatypeValidator
{

    /**
     * Validate the datatypes of a query node element.
     * 
     * @param ele
     *            The element to validate
     * @throws StandardSqlException Thrown any time the element contains a non-fixable issue
     */
    void validate(QueryNode ele) throws StandardSqlException;
} // end DatatypeValidator
