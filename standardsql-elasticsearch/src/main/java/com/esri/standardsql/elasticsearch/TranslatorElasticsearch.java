/*
 * Turns a validated SQL condition tree into an Elasticsearch QueryBuilder filter by visiting each
 * node. And and Or become bool must and should clauses; Like and Equals become regexp, terms or
 * script queries; Comparison and Between become range or script queries; In becomes a terms query;
 * IsNull becomes an exists check; a boolean literal matches everything or nothing. Node types with
 * no filter meaning return null, and And, Or and Not turn a null operand into a
 * StandardSqlRuntimeException. All script text and the Pattern fields come from decrypt, which
 * reads tables the static block fills, so that block must finish before any pattern is used.
 */
package com.esri.standardsql.elasticsearch;

import com.esri.standardsql.QueryUtil;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.Name;
import com.esri.standardsql.query.OrderBy;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.Statement;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.And;
import com.esri.standardsql.query.expression.Between;
import com.esri.standardsql.query.expression.Case;
import com.esri.standardsql.query.expression.CaseWhen;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Comparison;
import com.esri.standardsql.query.expression.ConcatOp;
import com.esri.standardsql.query.expression.Equals;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.expression.In;
import com.esri.standardsql.query.expression.IsNull;
import com.esri.standardsql.query.expression.Like;
import com.esri.standardsql.query.expression.Not;
import com.esri.standardsql.query.expression.Or;
import com.esri.standardsql.query.expression.SimilarTo;
import com.esri.standardsql.query.expression.Unary;
import com.esri.standardsql.query.expression.WhenThen;
import com.esri.standardsql.query.expression.function.Abs;
import com.esri.standardsql.query.expression.function.Acos;
import com.esri.standardsql.query.expression.function.Asin;
import com.esri.standardsql.query.expression.function.Atan;
import com.esri.standardsql.query.expression.function.Avg;
import com.esri.standardsql.query.expression.function.Cast;
import com.esri.standardsql.query.expression.function.Ceiling;
import com.esri.standardsql.query.expression.function.CharLength;
import com.esri.standardsql.query.expression.function.Coalesce;
import com.esri.standardsql.query.expression.function.Concat;
import com.esri.standardsql.query.expression.function.Cos;
import com.esri.standardsql.query.expression.function.Cosh;
import com.esri.standardsql.query.expression.function.Count;
import com.esri.standardsql.query.expression.function.Extract;
import com.esri.standardsql.query.expression.function.Floor;
import com.esri.standardsql.query.expression.function.GenericFunction;
import com.esri.standardsql.query.expression.function.Log;
import com.esri.standardsql.query.expression.function.Log10;
import com.esri.standardsql.query.expression.function.Lower;
import com.esri.standardsql.query.expression.function.Max;
import com.esri.standardsql.query.expression.function.Min;
import com.esri.standardsql.query.expression.function.Mod;
import com.esri.standardsql.query.expression.function.NullIf;
import com.esri.standardsql.query.expression.function.Position;
import com.esri.standardsql.query.expression.function.Power;
import com.esri.standardsql.query.expression.function.Round;
import com.esri.standardsql.query.expression.function.Sign;
import com.esri.standardsql.query.expression.function.Sin;
import com.esri.standardsql.query.expression.function.Sinh;
import com.esri.standardsql.query.expression.function.StdDev;
import com.esri.standardsql.query.expression.function.StdDevPop;
import com.esri.standardsql.query.expression.function.StdDevSamp;
import com.esri.standardsql.query.expression.function.Substring;
import com.esri.standardsql.query.expression.function.Sum;
import com.esri.standardsql.query.expression.function.Tan;
import com.esri.standardsql.query.expression.function.Tanh;
import com.esri.standardsql.query.expression.function.Trim;
import com.esri.standardsql.query.expression.function.Truncate;
import com.esri.standardsql.query.expression.function.Upper;
import com.esri.standardsql.query.expression.function.Var;
import com.esri.standardsql.query.expression.function.VarPop;
import com.esri.standardsql.query.expression.function.VarSamp;
import com.esri.standardsql.query.expression.literal.LitBoolean;
import com.esri.standardsql.query.expression.literal.LitDate;
import com.esri.standardsql.query.expression.literal.LitInterval;
import com.esri.standardsql.query.expression.literal.LitNull;
import com.esri.standardsql.query.expression.literal.LitNumber;
import com.esri.standardsql.query.expression.literal.LitString;
import com.esri.standardsql.query.expression.literal.LitTime;
import com.esri.standardsql.query.expression.literal.LitTimestamp;
import com.esri.standardsql.query.expression.literal.Literal;
import com.esri.standardsql.translation.Translator;
import com.esri.standardsql.translation.TranslatorBase;
import com.esri.standardsql.translation.TranslatorBuilder;
import com.esri.standardsql.util.StandardSqlRuntimeException;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.script.Script;

/**
 * {@link TranslatorElasticsearch} translates a validated AST into Elasticsearch
 * filter Queries
 *
 */
public class TranslatorElasticsearch extends TranslatorBase<QueryBuilder> implements Translator<QueryBuilder> {

    /**
     * String patterns
     */
    private static final Pattern
            MATCH_ALL,
            REGEX,
            UPPER_CASE,
            LOWER_CASE,
            ESCAPE;

    // Decoded at class initialization, never read afterwards
    private static final String SPARE_TEXT;

    /**
     * Protected constructor to be used by the Builder.
     */
    protected TranslatorElasticsearch(TranslatorBuilder<QueryBuilder> bldr) {
        // Hands the builder to TranslatorBase unchanged; instances are normally created through
        // Builder.build.
        super(bldr);
    }

    /**
     * Both operands are translated before anything is combined, and each must be non-null. Each
     * becomes a must clause of one new bool query, so a document matches only when both
     * sub-filters match; nested Ands produce nested bool queries rather than one flat clause list.
     */
    @Override
    public QueryBuilder visit(And node) {
        BoolQueryBuilder filters = QueryBuilders.boolQuery();
        QueryBuilder left = visit(node.getLeft());
        QueryBuilder right = visit(node.getRight());
        // Operands with no filter meaning return null from their visit method (a bare Column, for
        // example), so this check turns such input into GENERAL_ERROR instead of adding a null
        // clause.
        if (left == null || right == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        filters.must(left);
        filters.must(right);
        return filters;
    }

    /**
     * Same shape as And but with should clauses; with no must or filter clause beside them,
     * Elasticsearch requires at least one should clause to match, which gives OR semantics.
     */
    @Override
    public QueryBuilder visit(Or node) {
        BoolQueryBuilder filters = QueryBuilders.boolQuery();
        QueryBuilder left = visit(node.getLeft());
        QueryBuilder right = visit(node.getRight());
        if (left == null || right == null) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        filters.should(left);
        filters.should(right);
        return filters;
    }

    /**
     * Only a LitString pattern is accepted. The first test that matches wins: MATCH_ALL, then
     * REGEX, then the UPPER_CASE and LOWER_CASE checks combined with whether the tested value is
     * wrapped in Upper or Lower. A wrapper whose case cannot produce the pattern yields a query
     * matching nothing, built as bool mustNot match_all.
     */
    @Override
    public QueryBuilder visit(Like node) {
        Expression left = node.getTestValue();
        Expression right = node.getCompareValue();
        if (!(right instanceof LitString)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        String value = ((LitString) right).getValue();
        // Resolves the field even when the test value is Upper(col) or Lower(col); anything else
        // that is not a plain Column throws here, before any pattern is inspected.
        String column = columnNameOf(node.getTestValue());
        QueryBuilder query;

        // Checked before the case branches, so a value matching MATCH_ALL ignores any Upper or
        // Lower wrapper and gives match_all, negated only by NOT LIKE.
        if (MATCH_ALL.matcher(value).matches()) {
            query = QueryBuilders.matchAllQuery();
        } else if (REGEX.matcher(value).matches()) {
            // When REGEX matches, any Upper or Lower wrapper is ignored as well and the conversion
            // stays case-sensitive. If a value fits both UPPER_CASE and LOWER_CASE, the UPPER_CASE
            // branches below win because they are tested first.
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, false));
        }
        // Now prepare for that custom case-insensitive code...
        else if (UPPER_CASE.matcher(value).matches() && left instanceof Upper) {
            // Upper(x) with an UPPER_CASE value
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, true));
        } else if (UPPER_CASE.matcher(value).matches() && left instanceof Lower) {
            // No string can be matched through Lower(x) with an UPPER_CASE value.
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
        } else if (UPPER_CASE.matcher(value).matches()) {
            // All other cases with an UPPER_CASE value
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, false));
        } else if (LOWER_CASE.matcher(value).matches() && left instanceof Lower) {
            // Lower(x) with a LOWER_CASE value
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, true));
        } else if (LOWER_CASE.matcher(value).matches() && left instanceof Upper) {
            // No string can be matched through Upper(x) with a LOWER_CASE value.
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
        } else if (LOWER_CASE.matcher(value).matches()) {
            // All other cases with a LOWER_CASE value
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, false));
        } else if (left instanceof Upper && !UPPER_CASE.matcher(value).matches()
            || left instanceof Lower && !LOWER_CASE.matcher(value).matches()) {
            // Upper/Lower(x) with a value that fits neither pattern
            query = QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
        } else {
            // Reached only when the value fits none of the patterns and the test value is a plain
            // column, because every Upper or Lower wrapper with such a value is caught by the
            // branch just above.
            query = QueryBuilders.regexpQuery(column, fromLikeToRegex(value, false));
        }
        // Negation is applied here once for every branch, including the match-nothing ones, so NOT
        // LIKE on an impossible case matches every document.
        if (node.isNot()) {
            return QueryBuilders.boolQuery().mustNot(query);
        }
        return query;
    }

    /**
     * TRUE becomes match_all; FALSE becomes a bool query whose only clause excludes every
     * document, the same match-nothing form that Like and Equals use.
     */
    @Override
    public QueryBuilder visit(LitBoolean node) {
        if (node.getValue()) {
            return QueryBuilders.matchAllQuery();
        }
        return QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
    }

    /**
     * Three shapes are handled: column = column through a script, Upper(col) or Lower(col) =
     * string through a case-insensitive regexp, and column = literal through a terms query. The
     * literal may stand on either side; the other side is treated as the path.
     */
    @Override
    public QueryBuilder visit(Equals node) {
        // field == field
        if (node.getLeft() instanceof Column && node.getRight() instanceof Column) {
            String leftName = ((Column) node.getLeft()).getColumnName().getText();
            String rightName = ((Column) node.getRight()).getColumnName().getText();
            // The script text is assembled from fixed pieces and both column names; isNot picks
            // between two comparison pieces inside the script, so this branch returns before the
            // mustNot wrapping at the end of the method.
            String script = new StringBuilder().append(decrypt(-13730, 13757)).append(leftName).append(decrypt(-13731, 15050)).append(rightName).append(decrypt(-13732, 10661)).append(leftName).append(decrypt(-13759, 10765)).append(node.isNot() ? decrypt(-13743, 30920) : decrypt(-13747, 24934)).append(decrypt(-13750, -1367)).append(rightName).append(decrypt(-13748, -22779)).toString();
            return QueryBuilders.scriptQuery(new Script(script));
        }

        // At this point we should have either Literal = Literal or Path = Literal
        Expression path;
        Literal literal;
        // A Literal on the left swaps the sides; otherwise the right side must be a Literal for
        // the cast to succeed.
        if (node.getLeft() instanceof Literal) {
            path = node.getRight();
            literal = (Literal) node.getLeft();
        } else {
            path = node.getLeft();
            literal = (Literal) node.getRight();
        }

        QueryBuilder query;
        // Resolved before the Upper and Lower checks, so an unsupported path throws GENERAL_ERROR
        // whatever the literal is.
        String column = columnNameOf(path);
        // Upper(x) == value
        if (path instanceof Upper) {
            // The literal must be a LitString here; a number compared with Upper(col) fails this
            // cast.
            String value = ((LitString) literal).getValue();
            // Upper(col) can only equal a value that fits UPPER_CASE. The value is escaped first
            // and then expanded letter by letter, so AB becomes [aA][bB] and matches the stored
            // field in any case; the brackets are added after escaping and so are not escaped
            // themselves. Other values give match-nothing.
            if (UPPER_CASE.matcher(value).matches()) {
                query = QueryBuilders.regexpQuery(column, caseInsensitiveRegexChars(escapeElasticsearchRegex(value)));
            } else {
                // Otherwise.... bad match.
                query = QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
            }
        }
        // Lower(x) == value
        else if (path instanceof Lower) {
            String value = ((LitString) literal).getValue();
            // Mirror of the Upper branch, tested against LOWER_CASE.
            if (LOWER_CASE.matcher(value).matches()) {
                query = QueryBuilders.regexpQuery(column, caseInsensitiveRegexChars(escapeElasticsearchRegex(value)));
            } else {
                // Otherwise.... bad match.
                query = QueryBuilders.boolQuery().mustNot(QueryBuilders.matchAllQuery());
            }
        } else {
            // All other cases...
            query = QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(column, literal.getValue()));
        }

        // Applies the negation to the regexp, match-nothing and terms results alike.
        if (node.isNot()) {
            return QueryBuilders.boolQuery().mustNot(query);
        }
        return query;
    }

    /**
     * Only a plain Column is allowed. IS NULL becomes mustNot exists, so documents that lack the
     * field or hold only null for it match; IS NOT NULL becomes must exists.
     */
    @Override
    public QueryBuilder visit(IsNull node) {
        // Expect that a column is used
        if (!(node.getExpression() instanceof Column)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        String column = ((Column) node.getExpression()).getColumnName().getText();
        if (node.isNot()) {
            return QueryBuilders.boolQuery().must(QueryBuilders.existsQuery(column));
        }
        return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(column));
    }

    @Override
    public QueryBuilder visit(Comparison node) {
        // Passes the node's operator string through unchanged; Between reuses comparisonQuery with
        // its own operators.
        return comparisonQuery(node.getLeft(), node.getRight(), node.getOp());
    }

    // Shared by Comparison and Between to allow for quick construction of comparisons
    private QueryBuilder comparisonQuery(Expression left, Expression right, String op) {
        // Handle Column vs Column case.
        // Use Scripted Query and run everything off fields
        if (left instanceof Column && right instanceof Column) {
            // Column against column cannot be expressed as a range query, so both sides are read
            // inside a script; each token wraps a column name between the same two fixed pieces.
            Column leftColumn = (Column) left;
            Column rightColumn = (Column) right;
            String leftName = leftColumn.getColumnName().getText();
            String rightName = rightColumn.getColumnName().getText();
            String leftToken = decrypt(-13740, 30471) + leftName + decrypt(-13748, -22779);
            String rightToken = decrypt(-13740, 30471) + rightName + decrypt(-13748, -22779);

            String comparison;
            // Dedicated script pieces are used only when QueryUtil.isTemporal holds for both
            // columns' datatypes, and an operator matching none of the four branches raises
            // UnsupportedOperationException. If only one side is temporal, the generic branch
            // below is used.
            if (QueryUtil.isTemporal(leftColumn.getDatatype()) && QueryUtil.isTemporal(rightColumn.getDatatype())) {
                if (op.equals("")) {
                    comparison = leftToken + decrypt(-13751, 611) + rightToken + "";
                } else if (op.equals(decrypt(-13736, -8507))) {
                    comparison = "" + leftToken + decrypt(-13760, -13601) + rightToken + "";
                } else if (op.equals(decrypt(-13733, -5344))) {
                    comparison = "" + leftToken + decrypt(-13735, -28370) + rightToken + "";
                } else if (op.equals("")) {
                    comparison = leftToken + decrypt(-13753, 21180) + rightToken + "";
                } else {
                    throw new UnsupportedOperationException();
                }
            } else {
                // For non-temporal columns the SQL operator text is placed directly between the
                // two tokens.
                comparison = leftToken + op + rightToken;
            }

            // The full script starts with a fixed prefix that also names both columns, followed by
            // the comparison expression.
            String script = decrypt(-13734, -18614) + leftName + decrypt(-13741, 4932) + rightName + decrypt(-13749, -2472) + comparison;
            return QueryBuilders.scriptQuery(new Script(script));
        }

        Expression compareColumn;
        Literal compareLiteral;

        // If the path is on the right change the operation
        if (left instanceof Literal) {
            compareColumn = right;
            compareLiteral = (Literal) left;

            // Flip the inequality
            if (op.equals("")) {
                op = "";
            } else if (op.equals(decrypt(-13739, -30880))) {
                op = decrypt(-13746, 32274);
            } else if (op.equals(decrypt(-13746, 32274))) {
                op = decrypt(-13739, -30880);
            } else if (op.equals("")) {
                op = "";
            }
        } else {
            // Otherwise the right side must be a Literal for this cast to succeed.
            compareColumn = left;
            compareLiteral = (Literal) right;
        }

        // Strips an Upper or Lower wrapper and requires a column, so the range is built on that
        // field.
        String column = columnNameOf(compareColumn);

        QueryBuilder query;
        // Each recognised operator maps to one bound of a range query on the field, with the
        // literal's raw value as the limit; any other operator throws
        // UnsupportedOperationException.
        if (op.equals("")) {
            query = QueryBuilders.rangeQuery(column).lt(compareLiteral.getValue());
        } else if (op.equals(decrypt(-13739, -30880))) {
            query = QueryBuilders.rangeQuery(column).lte(compareLiteral.getValue());
        } else if (op.equals(decrypt(-13746, 32274))) {
            query = QueryBuilders.rangeQuery(column).gte(compareLiteral.getValue());
        } else if (op.equals("")) {
            query = QueryBuilders.rangeQuery(column).gt(compareLiteral.getValue());
        } else {
            throw new UnsupportedOperationException();
        }
        return query;
    }

    /**
     * Only a plain column may be tested. Each list expression is turned into text with toString
     * and trimmed, blank results are dropped, and the rest form one terms query, wrapped in must
     * for IN and mustNot for NOT IN. The values therefore reach Elasticsearch as strings, not as
     * typed literals.
     */
    @Override
    public QueryBuilder visit(In node) {
        // Expect that only a column makes sense in this context
        if (!(node.getTestValue() instanceof Column)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        String column = ((Column) node.getTestValue()).getColumnName().getText();
        List<Object> values = node
                .getComparisonList()
                .getExpressions()
                .stream()
                .map(exp -> exp.toString().replace("", "").trim())
                .filter(string -> !string.isEmpty())
                .collect(Collectors.toList());
        if (node.isNot()) {
            return QueryBuilders.boolQuery().mustNot(QueryBuilders.termsQuery(column, values));
        }
        return QueryBuilders.boolQuery().must(QueryBuilders.termsQuery(column, values));
    }

    @Override
    public QueryBuilder visit(Between node) {

        // Column bounds cannot serve as range limits, so the range is split into two
        // comparisonQuery calls on the test value: BETWEEN requires both (bool must), NOT BETWEEN
        // accepts either of its two comparisons (bool should).
        if ((node.getLeft() instanceof Column) || (node.getRight() instanceof Column)) {
            if (node.isNot()) {
                // NOT BETWEEN becomes a disjunction of the two bound comparisons
                return QueryBuilders.boolQuery()
                    .should(comparisonQuery(node.getTestValue(), node.getLeft(), ""))
                    .should(comparisonQuery(node.getTestValue(), node.getRight(), ""));
            } else {
                // BETWEEN becomes a conjunction of the two bound comparisons
                return QueryBuilders.boolQuery()
                    .must(comparisonQuery(node.getTestValue(), node.getLeft(), decrypt(-13746, 32274)))
                    .must(comparisonQuery(node.getTestValue(), node.getRight(), decrypt(-13739, -30880)));
            }
        }

        // From here both bounds must be Literals; their raw values become the range limits.
        Object lower = ((Literal) node.getLeft()).getValue();
        Object upper = ((Literal) node.getRight()).getValue();

        // At this point we definitely have testvalue = column
        if (!(node.getTestValue() instanceof Column)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        String column = ((Column) node.getTestValue()).getColumnName().getText();

        // NOT BETWEEN excludes the same range through mustNot, so documents without the field also
        // match.
        if (node.isNot()) {
            // And here we just take the inverse by wrapping in a boolean query
            BoolQueryBuilder filter = QueryBuilders.boolQuery();
            filter.mustNot(QueryBuilders.rangeQuery(column).from(lower).to(upper));
            return filter;
        }
        return QueryBuilders.rangeQuery(column).from(lower).to(upper);
    }

    /**
     * Translates the child and excludes it; a child with no filter meaning returns null and is
     * rejected instead of producing mustNot of nothing.
     */
    @Override
    public QueryBuilder visit(Not node) {
        QueryBuilder child = visit(node.getExpression());
        if (child != null) {
            return QueryBuilders.boolQuery().mustNot(child);
        }
        throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
    }

    /**
     * Returns the field name for Column, Upper(Column) or Lower(Column). Only one wrapper is
     * removed, so Upper(Lower(col)), or any other function, throws GENERAL_ERROR.
     */
    private String columnNameOf(Expression onLeftOfLike) {
        Expression column;

        // Pull out the x from Upper/Lower(x)
        if (onLeftOfLike instanceof Upper) {
            column = ((Upper) onLeftOfLike).getArgument();
        } else if (onLeftOfLike instanceof Lower) {
            column = ((Lower) onLeftOfLike).getArgument();
        } else {
            column = onLeftOfLike;
        }

        if (!(column instanceof Column)) {
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.GENERAL_ERROR);
        }
        return ((Column) column).getColumnName().getText();
    }

    /**
     * A null tree yields null rather than an error; any other root goes through the visitor, so a
     * root with no filter meaning also yields null.
     */
    @Override
    public QueryBuilder translate(QueryNode ast) {
        return ast == null ? null : visit(ast);
    }

    /**
     * Carries settings into the protected constructor; each build call returns a new translator.
     */
    public static class Builder extends TranslatorBuilder<QueryBuilder> {

        /**
         * Builds {@link TranslatorElasticsearch}
         *
         * @return translator
         */
        public Translator<QueryBuilder> build() {
            return new TranslatorElasticsearch(this);
        }

    }

    /**
     * Replaces every match of ESCAPE with the same replacement text. Callers run it before adding
     * regex syntax, so pattern text is escaped but the syntax added afterwards is not.
     */
    protected static String escapeElasticsearchRegex(String input) {
        return ESCAPE.matcher(input).replaceAll(decrypt(-13755, -31609));
    }

    /**
     * Converts a LIKE pattern into an Elasticsearch regexp; null stays null. Escaping comes first
     * so the text added by the three later replacements is not escaped again, and the optional
     * case expansion runs last so its bracket classes are not touched by those replacements.
     */
    protected static String fromLikeToRegex(String input, boolean caseInsensitive) {
        if (input == null) {
            return null;
        }
        // Escape input
        input = escapeElasticsearchRegex(input);
        // The three replacements run in this order on the escaped text; replaceAll treats its
        // first argument as a Java regular expression and gives $ and backslash special meaning in
        // its second.
        input = input.replaceAll("", decrypt(-13756, 13390));
        input = input.replaceAll(decrypt(-13737, 31641), "");
        input = input.replaceAll(decrypt(-13738, 19832), "");
        // Case expansion applies to every letter, including any letters produced by the
        // replacements above.
        if (caseInsensitive) {
            return caseInsensitiveRegexChars(input);
        }
        return input;
    }

    /**
     * Each letter becomes a bracket class of its lower and upper form, and other characters are
     * copied unchanged: a1B becomes [aA]1[bB]. Character.isLetter also accepts non-ASCII letters,
     * and a letter with no case difference becomes a class holding the same character twice.
     */
    protected static String caseInsensitiveRegexChars(String input) {
        StringBuilder caseSensitive = new StringBuilder();
        for (char character : input.toCharArray()) {
            if (Character.isLetter(character)) {
                caseSensitive.append('[');
                caseSensitive.append(Character.toLowerCase(character));
                caseSensitive.append(Character.toUpperCase(character));
                caseSensitive.append(']');
            } else {
                caseSensitive.append(character);
            }

        }
        return caseSensitive.toString();
    }

    // Do Nothing Implemented Methods
    @Override
    public QueryBuilder visit(ExpressionList node) {
        // Node types from here on have no filter meaning and return null; And, Or and Not turn
        // such a null operand into GENERAL_ERROR, while translate hands it straight back to the
        // caller.
        return null;
    }

    @Override
    public QueryBuilder visit(Name node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Selection node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Statement node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Table node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Case node) {
        return null;
    }

    @Override
    public QueryBuilder visit(CaseWhen node) {
        return null;
    }

    @Override
    public QueryBuilder visit(WhenThen node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Column node) {
        // The predicate visitors read columns through getColumnName or columnNameOf; visiting a
        // Column directly yields null.
        return null;
    }

    @Override
    public QueryBuilder visit(ConcatOp node) {
        return null;
    }

    @Override
    public QueryBuilder visit(com.esri.standardsql.query.expression.Math node) {
        return null;
    }

    @Override
    public QueryBuilder visit(SimilarTo node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Unary node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Abs node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Acos node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Asin node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Atan node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Avg node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Cast node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Ceiling node) {
        return null;
    }

    @Override
    public QueryBuilder visit(CharLength node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Coalesce node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Concat node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Cos node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Cosh node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Count node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Extract node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Floor node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Log node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Log10 node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Lower node) {
        // Lower is recognised only as a wrapper inside Like and Equals, through columnNameOf;
        // visited alone it yields null.
        return null;
    }

    @Override
    public QueryBuilder visit(Max node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Min node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Mod node) {
        return null;
    }

    @Override
    public QueryBuilder visit(NullIf node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Position node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Power node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Round node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Sign node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Sin node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Sinh node) {
        return null;
    }

    @Override
    public QueryBuilder visit(StdDev node) {
        return null;
    }

    @Override
    public QueryBuilder visit(StdDevPop node) {
        return null;
    }

    @Override
    public QueryBuilder visit(StdDevSamp node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Substring node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Sum node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Tan node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Tanh node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Trim node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Truncate node) {
        return null;
    }

    @Override
    public QueryBuilder visit(Upper node) {
        // Like Lower, Upper is handled only as a wrapper inside Like and Equals.
        return null;
    }

    @Override
    public QueryBuilder visit(Var node) {
        return null;
    }

    @Override
    public QueryBuilder visit(VarPop node) {
        return null;
    }

    @Override
    public QueryBuilder visit(VarSamp node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitDate node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitInterval node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitNull node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitNumber node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitString node) {
        // Literals are read by their parent predicate through getValue; of the literal types, only
        // LitBoolean produces a query when visited directly.
        return null;
    }

    @Override
    public QueryBuilder visit(LitTime node) {
        return null;
    }

    @Override
    public QueryBuilder visit(LitTimestamp node) {
        return null;
    }

    @Override
    public QueryBuilder visit(SelectionList node) {
        return null;
    }

    @Override
    public QueryBuilder visit(GenericFunction node) {
        return null;
    }

    @Override
    public QueryBuilder visit(OrderBy node) {
        return null;
    }

    @Override
    public QueryBuilder visit(OrderByList node) {
        // Ordering clauses are not turned into any part of the filter.
        return null;
    }

    // Decodes one of the packed strings and caches the result
    private static String decrypt(int id, int seed) {
        // The slot is the low 16 bits of id XOR the constant; for id -13730 (0xFFFFCA5E) the XOR
        // gives 0x1B, slot 27. A slot of 32 or more would fall outside both 32-element arrays.
        int index = (id ^ 0xffffca45) & 0xffff;
        // An empty slot returns the empty string and nothing is cached for it.
        if (encodedStrings[index] == null) {
            return "";
        }
        // Each slot is decoded once; later calls return the cached string straight away.
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int key;
            // The low byte of the first character selects a base key from a fixed table: explicit
            // cases cover 0 to 254 and the default branch covers 255.
            switch (chars[0] & 0xff) {
                case 0: key = 222; break;
                case 1: key = 197; break;
                case 2: key = 241; break;
                case 3: key = 96; break;
                case 4: key = 33; break;
                case 5: key = 46; break;
                case 6: key = 165; break;
                case 7: key = 14; break;
                case 8: key = 209; break;
                case 9: key = 237; break;
                case 10: key = 141; break;
                case 11: key = 127; break;
                case 12: key = 122; break;
                case 13: key = 228; break;
                case 14: key = 83; break;
                case 15: key = 13; break;
                case 16: key = 117; break;
                case 17: key = 148; break;
                case 18: key = 56; break;
                case 19: key = 179; break;
                case 20: key = 18; break;
                case 21: key = 150; break;
                case 22: key = 104; break;
                case 23: key = 90; break;
                case 24: key = 98; break;
                case 25: key = 215; break;
                case 26: key = 75; break;
                case 27: key = 78; break;
                case 28: key = 205; break;
                case 29: key = 65; break;
                case 30: key = 185; break;
                case 31: key = 74; break;
                case 32: key = 101; break;
                case 33: key = 204; break;
                case 34: key = 134; break;
                case 35: key = 245; break;
                case 36: key = 6; break;
                case 37: key = 31; break;
                case 38: key = 218; break;
                case 39: key = 102; break;
                case 40: key = 29; break;
                case 41: key = 212; break;
                case 42: key = 189; break;
                case 43: key = 182; break;
                case 44: key = 44; break;
                case 45: key = 37; break;
                case 46: key = 183; break;
                case 47: key = 91; break;
                case 48: key = 27; break;
                case 49: key = 173; break;
                case 50: key = 230; break;
                case 51: key = 53; break;
                case 52: key = 232; break;
                case 53: key = 20; break;
                case 54: key = 168; break;
                case 55: key = 125; break;
                case 56: key = 89; break;
                case 57: key = 164; break;
                case 58: key = 177; break;
                case 59: key = 140; break;
                case 60: key = 191; break;
                case 61: key = 58; break;
                case 62: key = 35; break;
                case 63: key = 129; break;
                case 64: key = 187; break;
                case 65: key = 169; break;
                case 66: key = 176; break;
                case 67: key = 175; break;
                case 68: key = 12; break;
                case 69: key = 82; break;
                case 70: key = 254; break;
                case 71: key = 224; break;
                case 72: key = 249; break;
                case 73: key = 116; break;
                case 74: key = 208; break;
                case 75: key = 255; break;
                case 76: key = 248; break;
                case 77: key = 86; break;
                case 78: key = 100; break;
                case 79: key = 226; break;
                case 80: key = 1; break;
                case 81: key = 251; break;
                case 82: key = 85; break;
                case 83: key = 193; break;
                case 84: key = 63; break;
                case 85: key = 235; break;
                case 86: key = 196; break;
                case 87: key = 167; break;
                case 88: key = 4; break;
                case 89: key = 99; break;
                case 90: key = 68; break;
                case 91: key = 77; break;
                case 92: key = 194; break;
                case 93: key = 155; break;
                case 94: key = 250; break;
                case 95: key = 219; break;
                case 96: key = 156; break;
                case 97: key = 139; break;
                case 98: key = 170; break;
                case 99: key = 244; break;
                case 100: key = 57; break;
                case 101: key = 146; break;
                case 102: key = 234; break;
                case 103: key = 174; break;
                case 104: key = 26; break;
                case 105: key = 72; break;
                case 106: key = 10; break;
                case 107: key = 110; break;
                case 108: key = 133; break;
                case 109: key = 143; break;
                case 110: key = 217; break;
                case 111: key = 5; break;
                case 112: key = 242; break;
                case 113: key = 137; break;
                case 114: key = 131; break;
                case 115: key = 118; break;
                case 116: key = 135; break;
                case 117: key = 106; break;
                case 118: key = 79; break;
                case 119: key = 94; break;
                case 120: key = 153; break;
                case 121: key = 108; break;
                case 122: key = 71; break;
                case 123: key = 246; break;
                case 124: key = 9; break;
                case 125: key = 25; break;
                case 126: key = 247; break;
                case 127: key = 66; break;
                case 128: key = 220; break;
                case 129: key = 203; break;
                case 130: key = 2; break;
                case 131: key = 172; break;
                case 132: key = 136; break;
                case 133: key = 17; break;
                case 134: key = 84; break;
                case 135: key = 243; break;
                case 136: key = 119; break;
                case 137: key = 225; break;
                case 138: key = 166; break;
                case 139: key = 210; break;
                case 140: key = 3; break;
                case 141: key = 87; break;
                case 142: key = 195; break;
                case 143: key = 113; break;
                case 144: key = 76; break;
                case 145: key = 207; break;
                case 146: key = 240; break;
                case 147: key = 64; break;
                case 148: key = 80; break;
                case 149: key = 144; break;
                case 150: key = 223; break;
                case 151: key = 160; break;
                case 152: key = 154; break;
                case 153: key = 181; break;
                case 154: key = 42; break;
                case 155: key = 81; break;
                case 156: key = 145; break;
                case 157: key = 49; break;
                case 158: key = 126; break;
                case 159: key = 0; break;
                case 160: key = 114; break;
                case 161: key = 32; break;
                case 162: key = 95; break;
                case 163: key = 111; break;
                case 164: key = 97; break;
                case 165: key = 214; break;
                case 166: key = 67; break;
                case 167: key = 39; break;
                case 168: key = 105; break;
                case 169: key = 52; break;
                case 170: key = 70; break;
                case 171: key = 60; break;
                case 172: key = 51; break;
                case 173: key = 238; break;
                case 174: key = 130; break;
                case 175: key = 23; break;
                case 176: key = 200; break;
                case 177: key = 15; break;
                case 178: key = 199; break;
                case 179: key = 149; break;
                case 180: key = 216; break;
                case 181: key = 69; break;
                case 182: key = 221; break;
                case 183: key = 107; break;
                case 184: key = 184; break;
                case 185: key = 198; break;
                case 186: key = 41; break;
                case 187: key = 22; break;
                case 188: key = 109; break;
                case 189: key = 142; break;
                case 190: key = 236; break;
                case 191: key = 47; break;
                case 192: key = 59; break;
                case 193: key = 201; break;
                case 194: key = 16; break;
                case 195: key = 239; break;
                case 196: key = 128; break;
                case 197: key = 211; break;
                case 198: key = 45; break;
                case 199: key = 8; break;
                case 200: key = 186; break;
                case 201: key = 24; break;
                case 202: key = 62; break;
                case 203: key = 61; break;
                case 204: key = 202; break;
                case 205: key = 11; break;
                case 206: key = 103; break;
                case 207: key = 151; break;
                case 208: key = 112; break;
                case 209: key = 253; break;
                case 210: key = 213; break;
                case 211: key = 36; break;
                case 212: key = 121; break;
                case 213: key = 252; break;
                case 214: key = 123; break;
                case 215: key = 180; break;
                case 216: key = 93; break;
                case 217: key = 206; break;
                case 218: key = 132; break;
                case 219: key = 138; break;
                case 220: key = 233; break;
                case 221: key = 161; break;
                case 222: key = 124; break;
                case 223: key = 157; break;
                case 224: key = 152; break;
                case 225: key = 48; break;
                case 226: key = 55; break;
                case 227: key = 73; break;
                case 228: key = 163; break;
                case 229: key = 40; break;
                case 230: key = 192; break;
                case 231: key = 178; break;
                case 232: key = 50; break;
                case 233: key = 188; break;
                case 234: key = 30; break;
                case 235: key = 120; break;
                case 236: key = 19; break;
                case 237: key = 190; break;
                case 238: key = 158; break;
                case 239: key = 54; break;
                case 240: key = 227; break;
                case 241: key = 43; break;
                case 242: key = 231; break;
                case 243: key = 92; break;
                case 244: key = 171; break;
                case 245: key = 159; break;
                case 246: key = 88; break;
                case 247: key = 162; break;
                case 248: key = 28; break;
                case 249: key = 21; break;
                case 250: key = 229; break;
                case 251: key = 115; break;
                case 252: key = 147; break;
                case 253: key = 7; break;
                case 254: key = 34; break;
                default: key = 38; break;
            }
            // The starting key for even positions is the seed's low byte minus the base key,
            // wrapped into 0..255; for a low byte of 16 and a base key of 40 this gives -24,
            // wrapped to 232.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key comes from the seed's second byte; masking with 0xffff first
            // removes the sign bits of a negative seed, so for 0x1234 the shift gives 0x12, which
            // is 18, before the base key is subtracted and wrapped.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even-indexed characters use evenKey and odd ones oddKey. After each character its
            // key is rotated right by three bits within a byte and mixed with the decoded
            // character, so key 1 rotates to 32 before that XOR; keys stay below 256, so only the
            // low byte of each char changes.
            for (int n = 0; n < chars.length; n++) {
                if (n % 2 == 0) {
                    chars[n] = (char) (chars[n] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[n]) & 0xff;
                } else {
                    chars[n] = (char) (chars[n] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[n]) & 0xff;
                }
            }
            // Interned and cached so later calls share one instance and skip decoding.
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Holds the unmasked parts the static block produces, indexed by slot; decrypt decodes from
     * here.
     */
    private static final String[] encodedStrings;
    /**
     * Cache parallel to encodedStrings with the same 32 slots; a slot stays null until its first
     * decrypt call.
     */
    private static final String[] decodedStrings;

    static {
        // Parts are stored in order of reading, up to 32 of them; the array has no room for more.
        String[] parts = new String[32];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first part has a fixed length; each later part's length is the character just before
        // it.
        int partLength = 4;
        int offset = -1;
        boolean lastBlock = false;
        // Trace: with offset -1 and length 4, the first pass reads characters 0 to 3, sets offset
        // to 4 and takes the next length from character 4; the next pass increments offset to 5,
        // so that length character is never decoded as data.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            // Unmask each part with a repeating seven-value key
            do {
                int mask;
                // Each character is XORed with the mask for pos % 7, cycling through seven values;
                // position 8 uses the same mask as position 1.
                switch (pos % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 113;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            } while (pos < chars.length);
            parts[count++] = new String(chars).intern();
            offset += partLength;
            // While characters remain, the next length is read at the current offset and the loop
            // reads another part.
            if (offset < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            // Finishing the second block ends the loop; after the first block the state is reset
            // to read the second one, starting with a part length of 2.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 2;
            offset = -1;
            lastBlock = true;
        }
        // Both arrays are assigned before the decrypt calls below, which read them; moving those
        // calls earlier would throw a NullPointerException during class initialization.
        encodedStrings = parts;
        decodedStrings = new String[32];
        SPARE_TEXT = decrypt(-13745, 25945);
        // Patterns are compiled once and shared by every translator instance; each use creates its
        // own Matcher.
        MATCH_ALL = Pattern.compile(decrypt(-13757, -17133));
        REGEX = Pattern.compile(decrypt(-13752, -24443));
        UPPER_CASE = Pattern.compile(decrypt(-13729, -13708));
        LOWER_CASE = Pattern.compile(decrypt(-13742, 592));
        // Built from three decoded pieces, with the middle one passed through Pattern.quote so its
        // characters are matched literally.
        ESCAPE = Pattern.compile(decrypt(-13754, 5965) + Pattern.quote(decrypt(-13758, 16502)) + decrypt(-13744, 28468));
    }
}
