/*
 * Pins down the Elasticsearch query each SQL predicate becomes: texts are parsed by a StandardSql
 * built with no settings and translated, and the results are compared with queries built by hand.
 */
package com.esri.standardsql.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.esri.standardsql.QueryUtil;
import com.esri.standardsql.StandardSql;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.query.expression.Or;
import com.esri.standardsql.translation.Translator;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.math.BigDecimal;
import java.util.List;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.Test;

class TranslatorElasticsearchTest {

    private final StandardSql sql = new StandardSql.Builder().build();
    private final Translator<QueryBuilder> translator = new TranslatorElasticsearch.Builder().build();

    private QueryBuilder translate(String text) throws StandardSqlException {
        return translator.translate(sql.getExpression(text));
    }

    /**
     * Every NOT form is expected as a bool query holding only a must_not clause.
     */
    private static QueryBuilder not(QueryBuilder query) {
        return QueryBuilders.boolQuery().mustNot(query);
    }

    @Test
    void equalsBecomesTerms() throws Exception {
        // Equality is wrapped in bool must, with the numeric literal as a BigDecimal; 5 = x gives
        // the same query as x = 5.
        QueryBuilder five = QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("x", new BigDecimal(5)));
        assertEquals(five, translate("x = 5"));
        assertEquals(five, translate("5 = x"));
        assertEquals(QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("x", "a")), translate("x = 'a'"));
        assertEquals(not(five), translate("NOT x = 5"));
        // Whitespace is stripped so only the JSON content of the query is compared, not its
        // layout.
        assertEquals("{\"bool\":{\"must\":[{\"terms\":{\"x\":[5],\"boost\":1.0}}],\"adjust_pure_negative\":true,\"boost\":1.0}}",
                translate("x = 5").toString().replaceAll("\\s", ""));
    }

    @Test
    void isNullBecomesExists() throws Exception {
        assertEquals(not(QueryBuilders.existsQuery("x")), translate("x IS NULL"));
        assertEquals(QueryBuilders.boolQuery().must(QueryBuilders.existsQuery("x")), translate("x IS NOT NULL"));
    }

    @Test
    void inBecomesTerms() throws Exception {
        // Unlike equality, IN lists are expected as strings even for numbers, and NOT IN puts the
        // terms query straight into must_not.
        assertEquals(QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("x", List.of("1", "2"))), translate("x IN (1, 2)"));
        assertEquals(QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("x", List.of("a", "b"))), translate("x IN ('a', 'b')"));
        assertEquals(not(QueryBuilders.termsQuery("x", List.of("1", "2"))), translate("x NOT IN (1, 2)"));
    }

    @Test
    void betweenBecomesRange() throws Exception {
        // BETWEEN becomes a bare range query with no bool wrapper.
        QueryBuilder range = QueryBuilders.rangeQuery("x").from(new BigDecimal(1)).to(new BigDecimal(5));
        assertEquals(range, translate("x BETWEEN 1 AND 5"));
        assertEquals(not(range), translate("x NOT BETWEEN 1 AND 5"));
    }

    @Test
    void likeBecomesRegexp() throws Exception {
        assertEquals(QueryBuilders.regexpQuery("x", "abc"), translate("x LIKE 'abc'"));
        assertEquals(not(QueryBuilders.regexpQuery("x", "abc")), translate("x NOT LIKE 'abc'"));
        // An empty pattern is expected to become match_all, so NOT LIKE '' matches nothing.
        assertEquals(not(QueryBuilders.matchAllQuery()), translate("x NOT LIKE ''"));
    }

    @Test
    void booleansAndCombinations() throws Exception {
        assertEquals(QueryBuilders.matchAllQuery(), translate("TRUE"));
        assertEquals(not(QueryBuilders.matchAllQuery()), translate("FALSE"));
        // AND and OR are expected to nest each side's own translation as must or should clauses; y
        // is declared nowhere, as no metadata is set.
        assertEquals(QueryBuilders.boolQuery().must(translate("x IS NULL")).must(translate("y IN (1)")),
                translator.translate(QueryUtil.and(sql.getExpression("x IS NULL"), sql.getExpression("y IN (1)"))));
        assertEquals(QueryBuilders.boolQuery().should(translate("x IS NULL")).should(translate("TRUE")),
                translator.translate(new Or(sql.getExpression("x IS NULL"), sql.getExpression("TRUE"))));
    }

    @Test
    void nonColumnOperandsAreRefused() {
        // Function calls and literals in place of the tested column, and NOT applied to a bare
        // column, fail with GENERAL_ERROR; the text doubles as the assertion message.
        for (String text : List.of("UPPER(x) IS NULL", "1 IN (1, 2)", "2 BETWEEN 1 AND 5", "NOT x")) {
            StandardSqlRuntimeException e = assertThrows(StandardSqlRuntimeException.class, () -> translate(text), text);
            assertEquals(StandardSqlErrorCodes.GENERAL_ERROR, e.getErrorCode());
        }
    }
}
