package com.esri.standardsql.query.expression;

import com.esri.standardsql.query.QueryNode;

/**
 * Base class of the query nodes that produce a value.
 */
public abstract class Expression extends QueryNode
{
    /**
     * Get the data type of the value this expression produces.
     *
     * @return a {@link java.sql.Types} code or one of the
     * {@link com.esri.standardsql.datatyping.DataTypes} codes; null if unknown
     */
    public abstract Integer getDatatype();
}
