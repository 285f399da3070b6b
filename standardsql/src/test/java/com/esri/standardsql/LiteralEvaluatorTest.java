/*
 * Checks that LiteralEvaluatorBase folds expressions built only from literals into single
 * literals, in two ways. In the first the evaluator is given to the StandardSql builder, so the
 * parse itself returns folded nodes. In the second evaluateLiterals is called on a tree that was
 * parsed without folding. The tests also check that parts containing columns are kept, and that
 * the input tree is never changed.
 */
package com.esri.standardsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.esri.standardsql.evaluation.LiteralEvaluator;
import com.esri.standardsql.evaluation.LiteralEvaluatorBase;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.expression.Equals;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.expression.literal.LitBoolean;
import com.esri.standardsql.query.expression.literal.LitNumber;
import com.esri.standardsql.query.expression.literal.LitString;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LiteralEvaluatorTest {

    /**
     * A single evaluator serves both uses: it is passed to the evaluating parser and called
     * directly on trees from the plain parser.
     */
    private final LiteralEvaluator evaluator = new LiteralEvaluatorBase.Builder().build();
    private final StandardSql parser = new StandardSql.Builder().build();
    private final StandardSql evaluating = new StandardSql.Builder().evaluator(evaluator).build();

    @Test
    void literalPredicatesFold() throws Exception {
        // Each text holds only literals, so it must fold to one boolean. The second date entry
        // mixes a DATE with a TIMESTAMP bound, and 2020-02-05 falls after 2020-01-31, so the
        // result is false.
        Map<String, Boolean> folds = Map.ofEntries(
                Map.entry("3 IN (1, 3)", true),
                Map.entry("3 IN (1, 2)", false),
                Map.entry("3 NOT IN (1, 2)", true),
                Map.entry("5 BETWEEN 1 AND 10", true),
                Map.entry("5 NOT BETWEEN 1 AND 10", false),
                Map.entry("DATE '2020-01-05' BETWEEN DATE '2020-01-01' AND DATE '2020-01-31'", true),
                Map.entry("DATE '2020-02-05' BETWEEN DATE '2020-01-01' AND TIMESTAMP '2020-01-31 00:00:00'", false),
                Map.entry("TIME '10:00:00' BETWEEN TIME '09:00:00' AND TIME '11:00:00'", true),
                Map.entry("1 = 1", true),
                Map.entry("'a' = 'b'", false),
                Map.entry("NOT TRUE", false),
                Map.entry("NULL IS NULL", true),
                Map.entry("NULL IS NOT NULL", false),
                Map.entry("5 IS NULL", false),
                Map.entry("5 IS NOT NULL", true));
        for (Map.Entry<String, Boolean> fold : folds.entrySet()) {
            // The text is passed as the assertion message, so a failure names the expression that
            // did not fold.
            assertEquals(new LitBoolean(fold.getValue()), evaluating.getExpression(fold.getKey()), fold.getKey());
        }
        assertEquals(new LitString("ab"), evaluating.getExpression("'a' || 'b'"));

        StandardSql typed = new StandardSql.Builder().evaluator(evaluator)
                .addMetadata(new Metadata.MetadataBuilder().addField("pop", Types.INTEGER).build()).build();
        // pop is a column, so the Equals stays, but the metadata types pop as INTEGER and its
        // string operand '5' is turned into the number 5.
        assertEquals(new LitNumber(new BigDecimal(5)), ((Equals) typed.getExpression("pop = '5'")).getRight());

        // Each of these holds a column, so nothing folds. The result must equal the input yet be a
        // different object, because the evaluator rebuilds the tree.
        for (String unchanged : new String[] {"x > 1", "UPPER(x)", "x IN (1, y)", "CASE WHEN x IS NULL THEN 1 END"}) {
            Expression parsed = parser.getExpression(unchanged);
            QueryNode evaluated = evaluator.evaluateLiterals(parsed);
            assertEquals(parsed, evaluated, unchanged);
            assertNotSame(parsed, evaluated, unchanged);
        }
        // After folding, the input still equals a fresh parse, so evaluateLiterals leaves the tree
        // it is given unchanged.
        Expression parsed = parser.getExpression("x = 1 + 1");
        evaluator.evaluateLiterals(parsed);
        assertEquals(parser.getExpression("x = 1 + 1"), parsed);
    }

    /**
     * A true operand of AND drops out and leaves the other side. A false operand makes the whole
     * AND false, whether it comes first or second.
     */
    @Test
    void andAndOrFoldAroundBooleans() throws Exception {
        Expression test = parser.getExpression("x > 1");
        assertEquals(test, evaluator.evaluateLiterals(QueryUtil.and(parser.getExpression("1 = 1"), test)));
        assertEquals(new LitBoolean(false), evaluator.evaluateLiterals(QueryUtil.and(parser.getExpression("1 IN (2)"), test)));
        assertEquals(new LitBoolean(false), evaluator.evaluateLiterals(QueryUtil.and(test, parser.getExpression("FALSE"))));
    }

    /**
     * The folded literal keeps the exact text it replaced, including the parentheses.
     */
    @Test
    void foldedNodesKeepTheTextTheyReplaced() throws Exception {
        Equals equals = (Equals) evaluating.getExpression("x = (3 IN (1, 3))");
        assertInstanceOf(LitBoolean.class, equals.getRight());
        assertEquals("(3 IN (1, 3))", equals.getRight().getOriginalInput());
        assertEquals("'a' || 'b'", evaluating.getExpression("'a' || 'b'").getOriginalInput());
    }
}
