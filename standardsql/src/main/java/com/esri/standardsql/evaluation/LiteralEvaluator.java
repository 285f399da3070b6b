package com.esri.standardsql.evaluation;

import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.QueryNode;

/**
 * <p>
 * A LiteralEvaluator evaluates the literal parts of a query node tree.
 * <p>
 * Evaluators are constructed by a sub-class of {@link LiteralEvaluatorBuilder},
 * whose flags alter the behavior of the evaluator.
 * 
 * 
 */
public interface LiteralEvaluator
{

    /**
     * <p>
     * Evaluate the literals of a query node tree.
     * </p>
     * 
     * @param qn a query node tree
     * @return a transformed query node
     * @throws StandardSqlException thrown if a literal cannot proceed
     */
    QueryNode evaluateLiterals(QueryNode qn)
            throws StandardSqlException;
}
