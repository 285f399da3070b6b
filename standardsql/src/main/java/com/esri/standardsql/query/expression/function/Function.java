package com.esri.standardsql.query.expression.function;

import com.esri.standardsql.query.expression.Expression;

/**
 * Base of the function nodes. Each subclass says whether it is an aggregate, which folds many rows
 * into one value, or a scalar function evaluated per row.
 */
public abstract class Function extends Expression {

    public abstract boolean isAggregate();
}
