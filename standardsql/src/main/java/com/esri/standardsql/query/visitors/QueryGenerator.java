/*
 * Builds a tree of QueryNode objects from an ANTLR parse tree of a SQL statement, or of a fragment
 * such as one expression, column, table or selection list. The static generate method makes one
 * generator per parse tree, visits the root, and turns any failure into a StandardSqlException.
 * Each visit method first visits its child contexts recursively, then builds the node for its
 * grammar rule, then records the rule's start and stop tokens on that node through setOrigin.
 * Column nodes get a field type from the table metadata given to the generator. Date and time
 * literals are parsed under the configured parse style, and every CURRENT_DATE, CURRENT_TIME and
 * CURRENT_TIMESTAMP in one tree derives from the single instant captured when the generator was
 * built.
 */
package com.esri.standardsql.query.visitors;

import com.esri.standardsql.DatetimeParseStyle;
import com.esri.standardsql.Metadata;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.antlr.StandardSqlBaseVisitor;
import com.esri.standardsql.antlr.StandardSqlParser;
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
import com.esri.standardsql.query.expression.function.Function;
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
import com.esri.standardsql.util.DateTimeUtil;
import com.esri.standardsql.util.StandardSqlRuntimeException;
import com.esri.standardsql.util.Util;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Holds per-parse state (the metadata list, the parse style, the token stream and the creation
 * instant), so one instance serves one parse tree; generate creates a fresh instance for each
 * call.
 */
public class QueryGenerator extends StandardSqlBaseVisitor<QueryNode> {

    /**
     * The ordered list of metadata from the relevant tables for this statement
     */
    List<Metadata> metadataList;

    /**
     * The time at which this generator was created
     */
    private final Instant now = Instant.now();

    /**
     * The policy to use when determining how to handle date/time literals that are not in ISO format
     */
    final DatetimeParseStyle parseStyle;

    /**
     * The {@link TokenStream} that we are parsing
     */
    TokenStream tokenStream;

    /**
     * Encoded string constants
     */
    private static final String[] encryptedStrings;

    /**
     * Decoded string constants, filled on first use
     */
    private static final String[] decryptedStrings;

    static {
        // The packed data holds length-prefixed chunks, each XOR-ed with a 7-byte key
        String[] strings = new String[2];
        // count is the next free slot in strings; one slot is used for each chunk decoded from the
        // packed data.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk has a fixed length of 2; every later chunk's length is read from the
        // character that follows the previous chunk.
        int chunkLength = 2;
        // index starts at -1 because the loop increments it before reading, so the first chunk
        // starts at position 0; on later passes the increment skips over the length character.
        int index = -1;
        // Runs while there is packed data; the loop ends through the break once the end of the
        // data is reached, not through this condition.
        while (packedLength > 0) {
            index++;
            // Trace: the first pass reads positions 0 and 1. At the bottom index becomes 2, and
            // the character at 2 gives the next length, say 3. The next pass increments index to 3
            // and reads positions 3 to 5.
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                // The key depends only on the character's position within its chunk, taken modulo
                // 7, so positions 0, 7, 14 and so on share one key, and each chunk restarts at
                // position 0.
                switch (i % 7) {
                    case 0: key = 57; break;
                    case 1: key = 51; break;
                    case 2: key = 86; break;
                    case 3: key = 117; break;
                    case 4: key = 40; break;
                    case 5: key = 57; break;
                    default: key = 102; break;
                }
                // XOR with the same key reverses itself, so this step both encodes and decodes a
                // character.
                chars[i] = (char) (chars[i] ^ key);
                i++;
            } while (i < chars.length);
            // strings has two slots, so the packed data can hold at most two chunks, or this store
            // goes out of bounds.
            strings[count++] = new String(chars).intern();
            // The compound assignment moves index past the chunk just read; if that reaches the
            // end of the data there is no length character left and decoding stops.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
            } else {
                break;
            }
        }
        // Slots that no chunk filled stay null; decrypt checks for that case before it reads a
        // slot.
        encryptedStrings = strings;
        // Has the same size as encryptedStrings so that one index addresses both arrays; decrypt
        // fills these slots lazily and caches them.
        decryptedStrings = new String[2];
    }

    /**
     * Constructor.
     *
     * @param originalTokenStream the {@link TokenStream} that we are parsing
     * @param datetimeParseStyle the style/policy to use when determining how to handle date/time literals that are not
     * in ISO format
     * @param metadata the metadata, if any, of the tables used in this query
     */
    public QueryGenerator(TokenStream originalTokenStream, DatetimeParseStyle datetimeParseStyle,
                          List<Metadata> metadata) {
        // Only the constructor's arguments set state; the creation instant is taken when the field
        // initializer runs, during construction.
        super();
        this.parseStyle = datetimeParseStyle;
        // A null metadata argument becomes an empty list, so visitColumn can loop over it without
        // a null check; the caller's list is kept, not copied.
        this.metadataList = (metadata == null) ? new ArrayList<>() : metadata;
        // Every setOrigin call in this class passes this field, so all node origins refer to the
        // same token stream.
        this.tokenStream   = originalTokenStream;
    }

    /**
     * Generates a tree of {@link QueryNode}s from the given parse tree.
     *
     * @param parseTree the {@link ParseTree} that we are visiting and building a tree of {@code QueryNode}s from
     * @param tokenStream the {@link TokenStream} of the original SQL statement, to be used to extract the original
     *                    string from the incoming SQL string, where appropriate
     * @param datetimeParseStyle the policy to follow when determining how to handle date/time literals that are not
     * in ISO format
     * @param metadata the metadata of the tables used in this SQL statement
     * @return the root of the generated tree, or {@code null} if {@code parseTree} is {@code null}
     * @throws StandardSqlException thrown if there are errors creating the tree of QueryNodes
     */
    public static QueryNode generate(ParseTree parseTree, TokenStream tokenStream,
                                     DatetimeParseStyle datetimeParseStyle, List<Metadata> metadata)
            throws StandardSqlException {

        // Stays null when parseTree is null, and that null is returned without building a
        // generator.
        QueryNode result = null;
        try {
            if (parseTree != null) {
                final QueryGenerator queryGenerator = new QueryGenerator(tokenStream, datetimeParseStyle, metadata);
                // visit dispatches on the runtime type of the root context, so the node type
                // returned depends on which grammar rule produced the tree, for example a
                // Statement or a single Expression.
                result = queryGenerator.visit(parseTree);
            }
        } catch (StandardSqlRuntimeException srte) {
            throw new StandardSqlException(srte);
        } catch (ParseCancellationException  ex) {
            throw new StandardSqlException(
                    StandardSqlErrorCodes.SYNTAX_ERROR_DETAILED,
                    Util.getErrorMessageParam(parseTree.getText(), ex));
        } catch (Exception ex) {
            throw new StandardSqlException(
                    StandardSqlErrorCodes.GENERAL_ERROR);
        }

        return result;
    }

    // from StandardSqlBaseVisitor
    @Override
    public final QueryNode visitIncorrectParametersFunction(
            StandardSqlParser.IncorrectParametersFunctionContext ctx) {
        // Builds a GenericFunction for this rule rather than a dedicated function node; each
        // argument is visited in source order and the name is the raw text of the functionName
        // rule.
        Function fn;
        final List<Expression> exprs = new ArrayList<>(ctx.expression().size());

        for (StandardSqlParser.ExpressionContext expressionContext : ctx.expression())
            exprs.add((Expression) visit(expressionContext));
        // The name comes from getText of the functionName rule, which joins its tokens without
        // whitespace.
        fn = new GenericFunction(ctx.functionName().getText(), exprs, false);
        setOrigin(fn, tokenStream, ctx.getStart(), ctx.getStop());
        return fn;
    }

    @Override
    public final QueryNode visitOtherFunction(StandardSqlParser.OtherFunctionContext ctx) {
        // Any identifier followed by arguments lands here; the arguments are visited left to right
        // and kept in that order.
        final List<Expression> exprs = new ArrayList<>(ctx.expression().size());
        for (StandardSqlParser.ExpressionContext expressionContext : ctx.expression())
            exprs.add((Expression) visit(expressionContext));
        // The function name is the identifier text exactly as written, with its case unchanged.
        final Function fn = new GenericFunction(ctx.IDENTIFIER().getText(), exprs, false);
        setOrigin(fn, tokenStream, ctx.getStart(), ctx.getStop());
        return fn;
    }

    @Override
    public QueryNode visitCompleteSelection(StandardSqlParser.CompleteSelectionContext ctx) {
        // Returns the child's node rather than a new one; the setOrigin call below runs after the
        // child's own call, so the node is then given the start and stop tokens of this outer
        // rule.
        QueryNode result = visit(ctx.selection());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCompleteExpression(StandardSqlParser.CompleteExpressionContext ctx) {
        // Returns the inner expression's node itself, with the wrapper's token range applied after
        // the child's own.
        QueryNode result = visit(ctx.expression());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public ExpressionList visitCompleteExpressionList(StandardSqlParser.CompleteExpressionListContext ctx) {
        // The cast requires the expressionList rule to yield an ExpressionList, which
        // visitExpressionList does.
        ExpressionList result = (ExpressionList) visit(ctx.expressionList());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Table visitCompleteTable(StandardSqlParser.CompleteTableContext ctx) {
        // visitTable builds the Table; this wrapper only applies its own token range to it.
        Table result = (Table) visit(ctx.table());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Column visitCompleteColumn(StandardSqlParser.CompleteColumnContext ctx) {
        // visitColumn does the metadata lookup; this wrapper adds nothing else.
        Column result = (Column) visit(ctx.column());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Name visitQuotableName(StandardSqlParser.QuotableNameContext ctx) {
        // The grammar fills either quotedName or unquotedName; the quoted flag records which one,
        // and visitColumn uses it to decide whether a case-insensitive metadata lookup is allowed.
        Name result = (ctx.quotedName != null ? new Name(ctx.quotedName.getText(), true) :
                       new Name(ctx.unquotedName.getText(), false));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Statement visitCompleteStatement(StandardSqlParser.CompleteStatementContext ctx) {
        // Unwraps the statement rule and keeps its node, applying the outer rule's token range.
        Statement result = (Statement) visit(ctx.statement());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCompleteSelectionList(StandardSqlParser.CompleteSelectionListContext ctx) {
        // Returns whatever visitSelectionList built, with the outer rule's token range applied.
        QueryNode result = visit(ctx.selectionList());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    // from StandardSqlBaseVisitor
    @Override
    public Expression visitInExpression(StandardSqlParser.InExpressionContext ctx) {
        boolean not;
        final Expression testValue;

        try {
            // A NOT token anywhere in this rule makes it a NOT IN test.
            not = ctx.NOT() != null;
            testValue = (Expression) visit(ctx.testValue);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // The test value is visited before the value list, so the nodes are built in source order.
        final Expression result = new In(not, testValue, (ExpressionList) visit(ctx.expressionList()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
        return result;
    }

    @Override
    public QueryNode visitExpressionList(StandardSqlParser.ExpressionListContext ctx) {
        // The stream keeps the parse order of the expressions, and that order becomes the order of
        // the ExpressionList.
        final List<Expression> expressions = ctx.expression().stream().
                map(expression -> (Expression) visit(expression)).
                collect(Collectors.toList());
        // An ExpressionList built here is used both for IN lists and, through visitStatement, for
        // GROUP BY.
        final ExpressionList result = new ExpressionList(expressions);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitBetweenExpression(StandardSqlParser.BetweenExpressionContext ctx) {
        boolean not;
        Expression testValue;

        try {
            // NOT present makes this a NOT BETWEEN test.
            not = ctx.NOT() != null;
            testValue = (Expression) visit(ctx.testValue);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // left is the lower bound and right the upper bound, passed after the tested value in that
        // order.
        final Expression result = new Between(not, testValue, (Expression) visit(ctx.left), (Expression) visit(ctx.right));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitNonBooleanExpression(StandardSqlParser.NonBooleanExpressionContext ctx) {
        // Passes the non-boolean expression's node through unchanged apart from the token range.
        final Expression result = (Expression) visit(ctx.expression_b());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitEqualsExpression(StandardSqlParser.EqualsExpressionContext ctx) {
        Expression left;
        boolean equal;
        Expression right;

        try {
            left = (Expression) visit(ctx.left);
            equal = !"".equals(ctx.op.getText());
            right= (Expression) visit(ctx.right);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // The equal flag, computed from the operator token's text, is passed between the two
        // operands.
        final Expression result = new Equals(left, equal, right);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitLikeExpression(StandardSqlParser.LikeExpressionContext ctx) {
        try {
            // The optional escape is the quoted token with its first and last characters cut off,
            // so a three-character token such as '!' gives the one-character escape !; with no
            // escape clause null is passed.
            final LitString escape = (ctx.SQUOTED_STRING() != null ?
                              new LitString(ctx.SQUOTED_STRING().getText().substring(1, ctx.SQUOTED_STRING().getText().length() - 1)) :
                              null);
            // NOT makes the node NOT LIKE; the tested value and the pattern are visited in that
            // order after the escape.
            boolean not = ctx.NOT() != null;

            final Expression result = new Like(not, (Expression) visit(ctx.testValue), (Expression) visit(ctx.compareValue), escape);
            setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

            return result;
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
    }

    @Override
    public Expression visitSimilarExpression(StandardSqlParser.SimilarExpressionContext ctx) {
        try {
            // The optional escape is built in the same way as in visitLikeExpression: the quoted
            // token's outer characters are dropped, or null is used when the token is absent.
            final LitString escape = (ctx.SQUOTED_STRING() != null ?
                    new LitString(ctx.SQUOTED_STRING().getText().substring(1, ctx.SQUOTED_STRING().getText().length() - 1)) :
                    null);
            boolean not = ctx.NOT() != null;

            // The order of arguments matches Like: the negation flag, the tested value, the
            // pattern, then the escape.
            final Expression result = new SimilarTo(not, (Expression) visit(ctx.testValue), (Expression) visit(ctx.compareValue), escape);
            setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

            return result;
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
    }

    @Override
    public Expression visitNotExpression(StandardSqlParser.NotExpressionContext ctx) {
        // Wraps the single operand; the grammar rule decides how far the NOT reaches.
        final Expression result = new Not((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitComparisonExpression(StandardSqlParser.ComparisonExpressionContext ctx) {
        // The operator goes to Comparison as its raw token text, so its meaning is left to
        // Comparison.
        final Expression result = new Comparison((Expression) visit(ctx.left), ctx.op.getText(), (Expression) visit(ctx.right));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitLogicalExpression(StandardSqlParser.LogicalExpressionContext ctx) {
        final Expression result;
        try {
            // The operator text is compared case-insensitively against two constants from decrypt.
            // The first match builds And, the second Or, and any other text throws
            // UnsupportedOperationException. Both operands are visited only after a match.
            if (decrypt(-24404, 21753).equalsIgnoreCase(ctx.op.getText()))
                result = new And((Expression) visit(ctx.left), (Expression) visit(ctx.right));

            else if (decrypt(-24403, 15175).equalsIgnoreCase(ctx.op.getText()))
                result = new Or((Expression) visit(ctx.left), (Expression) visit(ctx.right));

            else
                throw new UnsupportedOperationException();

            // Runs only when And or Or was built; the throwing branch leaves the method before
            // reaching it.
            setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
        return result;
    }

    @Override
    public Expression visitIsNullExpression(StandardSqlParser.IsNullExpressionContext ctx) {
        boolean not;
        Expression op;

        try {
            not = ctx.NOT() != null;
            op  = (Expression) visit(ctx.expression());
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        final Expression result = new IsNull(not, op);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitParentheticExpression(StandardSqlParser.ParentheticExpressionContext ctx) {
        final Expression result = (Expression) visit(ctx.expression());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitCaseWhenExpression(StandardSqlParser.CaseWhenExpressionContext ctx) {

        int numIndex;
        boolean caseHasElse;

        try {
            // The count includes every WHEN condition, every THEN result and the ELSE result if
            // there is one.
            numIndex = ctx.expression().size();
            caseHasElse = ctx.ELSE() != null;
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // Removing the ELSE expression leaves only WHEN/THEN pairs. For example, CASE WHEN a THEN
        // b WHEN c THEN d ELSE e has 5 expressions, so numWhenThen is 4 and the loop below builds
        // the pairs (0,1) and (2,3).
        final int numWhenThen = caseHasElse ? numIndex - 1 : numIndex;

        // The capacity is the number of pairs; with numWhenThen 4 it is 2.
        List<WhenThen> list = new ArrayList<>(numWhenThen / 2);
        // The step of 2 takes index i as the condition and i+1 as its result; an odd count would
        // make i+1 reach the ELSE expression or go past the end.
        for (int i = 0; i < numWhenThen; i += 2) {
            list.add(new WhenThen( (Expression) visit( ctx.expression(i)), (Expression) visit( ctx.expression(i+1))));
        }

        // The ELSE result is visited last, after all pairs; without ELSE the CaseWhen gets null.
        final Expression result = new CaseWhen(list,
                ( ctx.elseResult != null ? (Expression) visit(ctx.elseResult) : null));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitCaseExpression(StandardSqlParser.CaseExpressionContext ctx) {
        Expression testValue;
        int numIndex;
        boolean caseHasElse;

        try {
            // Unlike the searched CASE, this count also includes the test value at index 0.
            numIndex = ctx.expression().size();
            caseHasElse = ctx.ELSE() != null;
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // For CASE x WHEN 1 THEN p WHEN 2 THEN q ELSE r there are 6 expressions, so numWhenThen is
        // 5 and the loop starting at 1 builds (1,2) and (3,4), then stops at 5. Without ELSE, CASE
        // x WHEN 1 THEN p has 3 expressions and yields the single pair (1,2).
        final int numWhenThen = caseHasElse ? numIndex - 1 : numIndex;

        // The first expression is the test value, the when/then pairs follow it
        List<WhenThen> list = new ArrayList<>(numWhenThen / 2);
        for (int i = 1; i < numWhenThen; i += 2) {
            list.add(new WhenThen( (Expression) visit( ctx.expression(i)), (Expression) visit( ctx.expression(i+1))));
        }

        try {
            // The test value is visited after the pairs, even though it comes first in the source.
            testValue = (Expression) visit(ctx.testValue);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // The ELSE result, or null, is passed after the test value and the pair list.
        final Expression result = new Case(testValue, list,
                ( ctx.elseResult != null ? (Expression) visit(ctx.elseResult) : null));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Literal visitConstantExpression(StandardSqlParser.ConstantExpressionContext ctx) {
        // visitLiteralValue chooses the literal kind; this wrapper only applies the outer token
        // range.
        final Literal result = (Literal) visit(ctx.literalValue());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public LitBoolean visitBooleanLiteral(StandardSqlParser.BooleanLiteralContext ctx) {
        // Boolean.parseBoolean returns true only for the text true in any letter case; any other
        // text gives false.
        final LitBoolean lb = new LitBoolean(Boolean.parseBoolean(ctx.getText()));
        setOrigin(lb, tokenStream, ctx.getStart(), ctx.getStop());

        return lb;
    }

    @Override
    public Literal visitStringLiteral(StandardSqlParser.StringLiteralContext ctx) {
        Literal result = null;

        try {
            // Only in LENIENT mode, and only for single-quoted strings, is the text tried as a
            // date, then a timestamp, then a time. The first parse that succeeds decides the
            // literal type, so text that the date parser accepts never becomes a LitString.
            if (parseStyle == DatetimeParseStyle.LENIENT && ctx.SQUOTED_STRING() != null) {
                final String text = ctx.SQUOTED_STRING().getText();
                // Attempt to parse as date
                try {
                    // The full token, quotes included, is passed because parseDate strips the
                    // quotes itself. Any exception, including the StandardSqlRuntimeException that
                    // parseDate throws, is swallowed so that the next type can be tried.
                    result = new LitDate(DateTimeUtil.toInstant(parseDate(text)), false);
                } catch (Exception ignored) { }

                // Failing that, attempt to parse as timestamp
                if (result == null) {
                    try {
                        // Reached only if the date parse failed; timestamp is tried before time,
                        // so text accepted by both becomes a timestamp.
                        result = new LitTimestamp(DateTimeUtil.toInstant(parseTimestamp(text)), false);
                    } catch (Exception ignored) { }
                }

                // Failing that, attempt to parse as time
                if (result == null) {
                    try {
                        // This is the last attempt; if it also fails, result stays null and the
                        // plain string branch below takes over.
                        result = new LitTime(DateTimeUtil.toInstant(parseTime(text)), false);
                    } catch (Exception ignored) { }
                }
            }

            // Reached in strict mode, for Unicode strings, and when every date/time parse failed
            // in LENIENT mode.
            if (result == null) {
                // A single-quoted string drops its first and last characters; for a four-character
                // token such as 'ab' the result is ab.
                if (ctx.SQUOTED_STRING() != null)
                    result = new LitString(ctx.getText().substring(1, ctx.getText().length() - 1));
                else if (ctx.UNICODE_STRING() != null)
                    result = new LitString(ctx.getText().substring(2, ctx.getText().length() - 1));
                else
                    throw new UnsupportedOperationException();
            }

        } catch (Exception ex) {
            throw ex;
        }
        // Runs for every kind of literal result, including the date/time literals built in LENIENT
        // mode.
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
        return result;
    }

    @Override
    public LitNumber visitSignedNumericLiteral(StandardSqlParser.SignedNumericLiteralContext ctx) {
        // BigDecimal keeps the exact digits and scale of the text, so a literal written as -1.50
        // keeps scale 2 and is not rounded through a double.
        final LitNumber result = new LitNumber(new BigDecimal(ctx.getText()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitFunctionCallExpression(StandardSqlParser.FunctionCallExpressionContext ctx) {
        // The cast needs the function rule to yield a Function; any other node type raises a
        // ClassCastException, which generate reports as a general error.
        final Expression result = (Function) visit(ctx.function());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Expression visitMathExpression(StandardSqlParser.MathExpressionContext ctx) {
        // The class is fully qualified because the name Math would otherwise resolve to
        // java.lang.Math. The operator is passed as raw token text.
        final Expression result = new com.esri.standardsql.query.expression.Math((Expression) visit(ctx.left), ctx.op.getText(), (Expression) visit(ctx.right));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Column visitColumnExpression(StandardSqlParser.ColumnExpressionContext ctx) {
        // Calls visitColumn directly rather than through visit, so the result is already typed as
        // Column and needs no cast.
        final Column result = visitColumn(ctx.column());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    // from StandardSqlBaseVisitor
    @Override
    public Expression visitUnaryExpression(StandardSqlParser.UnaryExpressionContext ctx) {
        // visitFirst with one tree returns that tree's node, or null when the operand context is
        // absent.
        final Expression op = (Expression) visitFirst(ctx.expression_b());
        // The sign or operator token text goes to Unary as written.
        final Expression result = new Unary(ctx.op.getText(), op);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public ConcatOp visitConcatenationExpression(StandardSqlParser.ConcatenationExpressionContext ctx) {
        // The left and right operands are kept in source order, which matters for string
        // concatenation.
        final ConcatOp result = new ConcatOp((Expression) visit(ctx.left), (Expression) visit(ctx.right));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Literal visitLiteralValue(StandardSqlParser.LiteralValueContext ctx) {
        final Literal result;

        // The children are checked in this order and the first one present decides; the grammar
        // normally supplies exactly one of them.
        if (ctx.signedNumericLiteral() != null) {
            result = (Literal) visit(ctx.signedNumericLiteral());
        } else if (ctx.date() != null) {
            result = (Literal) visit(ctx.date());
        } else if (ctx.time() != null) {
            result = (Literal) visit(ctx.time());
        } else if (ctx.timestamp() != null) {
            result = (Literal) visit(ctx.timestamp());
        } else if (ctx.NULL() != null) {
            // NULL has no child rule to visit, so the literal is built here directly.
            result = new LitNull();
        } else if (ctx.booleanLiteral() != null) {
            result = (Literal) visit(ctx.booleanLiteral());
        } else if (ctx.stringLiteral() != null) {
            result = (Literal) visit(ctx.stringLiteral());
       } else if (ctx.intervalExpr() != null){
            // visitIntervalExpr returns a LitInterval, which is what this cast expects.
            result = (LitInterval) visit(ctx.intervalExpr());
        } else {
            // Reached only if the context holds none of the expected children.
            throw new UnsupportedOperationException();
        }
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Column visitColumn(StandardSqlParser.ColumnContext ctx) {
        // The column name is built first so that its text and quoted flag can drive the metadata
        // lookup below.
        final Name columnName = toName(ctx.columnName);
        final Table table;

        try {
           // A column with no table qualifier gets a null table, which matchesTable matches only
           // against metadata that itself has no table name.
           table = (ctx.table() != null ? visitTable(ctx.table()) : null);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // Determine the type of the column
        Integer fieldType = null;
        // The constructor never leaves this field null, but it is package-visible and not final,
        // so it is checked here.
        if (metadataList != null) {
            Metadata metadata = null;
            // The first matching metadata entry wins, so the order of the list decides ties, for
            // example when an unqualified table name matches entries in two schemas.
            for (Metadata item : metadataList) {
                if (matchesTable(table, item.getTable(), item.getSchema(), item.getCatalog())) {
                    metadata = item;
                    break;
                }
            }
            if (metadata != null) {
                // The lookup is case-insensitive only when the column name was unquoted and the
                // metadata allows that; a quoted name is always matched exactly as written.
                fieldType = metadata.getFieldType(columnName.getText(), !columnName.isQuoted() && metadata.getCaseInsensitiveWhenUnquoted());
            }
        }

        // The field type stays null when no metadata entry matches, and it may also be null if the
        // matched metadata has no such field.
        final Column result = new Column(columnName, table, fieldType);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
        return result;
    }

    @Override
    public Expression visitCoalesceFunction(StandardSqlParser.CoalesceFunctionContext ctx) {
        // The arguments keep their source order, which COALESCE depends on because it takes the
        // first non-null value.
        final List<Expression> list = ctx.expression().stream().
                map(expression -> (Expression) visit(expression)).
                collect(Collectors.toList());
        final Coalesce result = new Coalesce(list);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitAvgFunction(StandardSqlParser.AvgFunctionContext ctx) {
        // Each single-argument function visitor below follows this pattern: visit the one
        // argument, wrap it in the function's node, and apply this context's token range.
        final QueryNode result = new Avg((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCountFunction(StandardSqlParser.CountFunctionContext ctx) {
        QueryNode result;

        // COUNT(*) carries no expression, so the argument is null and the flag marks the star
        // form; otherwise the argument is visited and the flag is false.
        if (ctx.ASTERISK() != null)
            result = new Count(null, true);
        else
            result = new Count((Expression) visit(ctx.expression()), false);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitMaxFunction(StandardSqlParser.MaxFunctionContext ctx) {
        final QueryNode result = new Max((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitMinFunction(StandardSqlParser.MinFunctionContext ctx) {
        final QueryNode result = new Min((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitStddevFunction(StandardSqlParser.StddevFunctionContext ctx) {
        final QueryNode result = new StdDev((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitStddevPopFunction(StandardSqlParser.StddevPopFunctionContext ctx) {
        final QueryNode result = new StdDevPop((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitStddevSampFunction(StandardSqlParser.StddevSampFunctionContext ctx) {
        final QueryNode result = new StdDevSamp((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitSumFunction(StandardSqlParser.SumFunctionContext ctx) {
        final QueryNode result = new Sum((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitVarFunction(StandardSqlParser.VarFunctionContext ctx) {
        final QueryNode result = new Var((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitVarPopFunction(StandardSqlParser.VarPopFunctionContext ctx) {
        final QueryNode result = new VarPop((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitVarSampFunction(StandardSqlParser.VarSampFunctionContext ctx) {
        final QueryNode result = new VarSamp((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitAcosFunction(StandardSqlParser.AcosFunctionContext ctx) {
        final QueryNode result = new Acos((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitAsinFunction(StandardSqlParser.AsinFunctionContext ctx) {
        final QueryNode result = new Asin((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitAtanFunction(StandardSqlParser.AtanFunctionContext ctx) {
        final QueryNode result = new Atan((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCosFunction(StandardSqlParser.CosFunctionContext ctx) {
        final QueryNode result = new Cos((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitSinFunction(StandardSqlParser.SinFunctionContext ctx) {
        final QueryNode result = new Sin((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitTanFunction(StandardSqlParser.TanFunctionContext ctx) {
        final QueryNode result = new Tan((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCoshFunction(StandardSqlParser.CoshFunctionContext ctx) {
        final QueryNode result = new Cosh((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitSinhFunction(StandardSqlParser.SinhFunctionContext ctx) {
        final QueryNode result = new Sinh((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitTanhFunction(StandardSqlParser.TanhFunctionContext ctx) {
        final QueryNode result = new Tanh((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitAbsFunction(StandardSqlParser.AbsFunctionContext ctx) {
        final QueryNode result = new Abs((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCeilingFunction(StandardSqlParser.CeilingFunctionContext ctx) {
        final QueryNode result = new Ceiling((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitFloorFunction(StandardSqlParser.FloorFunctionContext ctx) {
        final QueryNode result = new Floor((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitLogFunction(StandardSqlParser.LogFunctionContext ctx) {
        final QueryNode result = new Log((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitLog10Function(StandardSqlParser.Log10FunctionContext ctx) {
        final QueryNode result = new Log10((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitSignFunction(StandardSqlParser.SignFunctionContext ctx) {
        final QueryNode result = new Sign((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitModFunction(StandardSqlParser.ModFunctionContext ctx) {
        // The argument order is kept: expression(0) is the first operand and expression(1) the
        // second. The two-argument visitors that follow use the same order.
        final QueryNode result = new Mod((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitPowerFunction(StandardSqlParser.PowerFunctionContext ctx) {
        final QueryNode result = new Power((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitRoundFunction(StandardSqlParser.RoundFunctionContext ctx) {
        final QueryNode result = new Round((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitTruncateFunction(StandardSqlParser.TruncateFunctionContext ctx) {
        final QueryNode result = new Truncate((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCharLengthFunction(StandardSqlParser.CharLengthFunctionContext ctx) {
        final QueryNode result = new CharLength((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitLowerFunction(StandardSqlParser.LowerFunctionContext ctx) {
        final QueryNode result = new Lower((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitUpperFunction(StandardSqlParser.UpperFunctionContext ctx) {
        final QueryNode result = new Upper((Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitConcatFunction(StandardSqlParser.ConcatFunctionContext ctx) {
        // Two arguments only; the result keeps the left-to-right order of the arguments.
        final QueryNode result = new Concat((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCastFunction(StandardSqlParser.CastFunctionContext ctx) {
        // The target type is the raw text of the dataType rule, joined by getText without
        // whitespace, so a type with a length keeps its parentheses in that text.
        final QueryNode result = new Cast((Expression) visit(ctx.expression()), ctx.dataType().getText());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitNullIfFunction(StandardSqlParser.NullIfFunctionContext ctx) {
        // The value comes first and the value compared against it second, as in the source.
        final QueryNode result = new NullIf((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitExtractFunction(StandardSqlParser.ExtractFunctionContext ctx) {
        // The unit text is upper-cased and then looked up by enum constant name; a unit with no
        // matching constant throws IllegalArgumentException, which generate reports as a general
        // error.
        final QueryNode result = new Extract(Extract.Unit.valueOf(ctx.unit.getText().toUpperCase()), (Expression) visit(ctx.expression()));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitPositionFunction(StandardSqlParser.PositionFunctionContext ctx) {
        // The two arguments are passed in source order.
        final QueryNode result = new Position((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitSubstringFunction(StandardSqlParser.SubstringFunctionContext ctx) {
        // All three arguments are visited and passed in source order.
        final QueryNode result = new Substring((Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)), (Expression) visit(ctx.expression(2)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitTrimFunction(StandardSqlParser.TrimFunctionContext ctx) {
        // The trim mode token is upper-cased and mapped to Trim.Unit by name, followed by the two
        // argument expressions in source order.
        final QueryNode result = new Trim(Trim.Unit.valueOf(ctx.which.getText().toUpperCase()), (Expression) visit(ctx.expression(0)), (Expression) visit(ctx.expression(1)));
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitIntervalExpr(StandardSqlParser.IntervalExprContext ctx) {
        final String from;
        final String to;
        final String value;

        try {
            // from receives the quoted interval string with its quotes still attached;
            // DateTimeUtil receives that text as is.
            from = ctx.SQUOTED_STRING().getText();
            // value receives the text of the first token of intervalDefinition.
            value = ctx.intervalDefinition().getStart().getText();
            // to receives the last token's text only when the definition has a TO clause;
            // otherwise it is null.
            to = (ctx.intervalDefinition().TO() != null ? ctx.intervalDefinition().getStop().getText() : null);
        } catch (StandardSqlRuntimeException e) {
            throw e;
        }

        boolean negative = false;
        try {
            // negative is set when the grammar matched the optional negative token.
            negative = ctx.negative != null;
        } catch (StandardSqlRuntimeException e) {
            throw e;
        }

        // The conversion of these four pieces into a Duration happens inside DateTimeUtil.
        final Duration duration = DateTimeUtil.getIntervalDuration(from, value, to, negative);

        final LitInterval result = new LitInterval(duration);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public LitDate visitDate(StandardSqlParser.DateContext ctx) {
        LitDate result;
        if (ctx.CURRENT_DATE() != null) {
            // CURRENT_DATE uses the creation instant cut to whole days; Instant truncation works
            // in UTC. The true flag marks the literal as a current-value literal.
            result = new LitDate(now.truncatedTo( ChronoUnit.DAYS), true);
        } else {
            // parseDate strips the quotes from the token and converts parse failures into an
            // INVALID_DATA_TYPE error; the false flag marks a fixed literal.
            result = new LitDate(DateTimeUtil.toInstant(parseDate(ctx.SQUOTED_STRING().getText())), false);
        }
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public LitTime visitTime(StandardSqlParser.TimeContext ctx) {
        LitTime result;
        if (ctx.CURRENT_TIME() != null) {
            // CURRENT_TIME uses the creation instant without truncation, so it equals the
            // CURRENT_TIMESTAMP value of the same statement.
            result = new LitTime(now, true);
        } else {
            // parseTime strips the quotes and parses under the generator's parse style before the
            // result is converted to an Instant.
            result = new LitTime(DateTimeUtil.toInstant(parseTime(ctx.SQUOTED_STRING().getText())), false);
        }
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public LitTimestamp visitTimestamp(StandardSqlParser.TimestampContext ctx) {
        LitTimestamp result;
        if (ctx.CURRENT_TIMESTAMP() != null) {
            // The same instant is used for every CURRENT_TIMESTAMP in the tree, so two uses in one
            // statement compare equal.
            result = new LitTimestamp(now, true);
        } else {
            // parseTimestamp strips the quotes and parses under the current style; failures become
            // INVALID_DATA_TYPE errors.
            result = new LitTimestamp(DateTimeUtil.toInstant(parseTimestamp(ctx.SQUOTED_STRING().getText())),
                    false);
        }
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Statement visitStatement(StandardSqlParser.StatementContext ctx) {
        final SelectionList selectionList;
        final Table table;
        final Expression where;
        final Expression having;
        final ExpressionList groupBy;
        final ExpressionList orderBy;

        try {
            // The select list and the table are required; each optional clause below is visited
            // only when its keyword token is present, and is otherwise null.
            selectionList = (SelectionList) visit(ctx.selectionList());
            table = (Table) visit(ctx.table());
            where = ctx.WHERE() == null ? null : (Expression) visit(ctx.whereClause);
            // groupBy must yield an ExpressionList, which visitExpressionList returns.
            groupBy = ctx.GROUP() == null ? null : (ExpressionList) visit(ctx.groupBy);
            having = ctx.HAVING() == null ? null : (Expression) visit(ctx.having);
            orderBy = ctx.ORDER() == null ? null : (ExpressionList) visit(ctx.orderingBy);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        // The clauses are passed in the order select, table, where, group by, having, order by,
        // which is not the order in which they were visited.
        final Statement result = new Statement(selectionList, table, where, groupBy, having, orderBy);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
        return result;
    }

    @Override
    public SelectionList visitSelectionList(StandardSqlParser.SelectionListContext ctx) {
        // The selections are visited and added in source order.
        final List<Selection> selections = new ArrayList<>(ctx.selection().size());
        for (StandardSqlParser.SelectionContext selectionContext : ctx.selection())
            selections.add((Selection) visit(selectionContext));
        final SelectionList result = new SelectionList(selections);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Selection visitSelection(StandardSqlParser.SelectionContext ctx) {
        Selection result;

        try {
            // The asterisk case has no expression and no alias. Otherwise the expression is
            // visited, and the alias is turned into a Name only when one was written.
            if (ctx.ASTERISK() != null) {
                // Asterisk
                result = new Selection(null, true, null);
            } else if (ctx.alias == null) {
                // No alias
                result = new Selection((Expression) visit(ctx.expression()), false, null);
            } else {
                // Alias is present
                result = new Selection((Expression) visit(ctx.expression()), false, toName(ctx.alias));
            }
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
        // Set once, after whichever of the three branches ran.
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCompleteOrderBy(StandardSqlParser.CompleteOrderByContext ctx) {
        // The orderBy node is returned with this wrapper's token range applied.
        QueryNode result = visit(ctx.orderBy());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public QueryNode visitCompleteOrderByList(StandardSqlParser.CompleteOrderByListContext ctx) {
        // The list node from visitOrderByList is returned with this wrapper's token range.
        QueryNode result = visit(ctx.orderByList());
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public OrderByList visitOrderByList(StandardSqlParser.OrderByListContext ctx) {
        // The order of the ORDER BY terms is the sort priority, so the source order is kept.
        final List<OrderBy> list = new ArrayList<>(ctx.orderBy().size());
        for (StandardSqlParser.OrderByContext orderByContext : ctx.orderBy())
            list.add((OrderBy) visit(orderByContext));

        final OrderByList result = new OrderByList(list);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public OrderBy visitOrderBy(StandardSqlParser.OrderByContext ctx) {
        final Expression expression;
        final String order;
        try {
            expression = (Expression) visit(ctx.expression());
            // The direction token's text is passed as written, or null when no direction was
            // given, leaving the default to OrderBy.
            order = (ctx.order == null ? null : ctx.order.getText());
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }

        final OrderBy result = new OrderBy(expression, order);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());

        return result;
    }

    @Override
    public Table visitTable(StandardSqlParser.TableContext ctx) {
        Table result;

        // The name parts fill from the right: one part is a table, two are schema and table, three
        // are catalog, schema and table.
        final Name tableName = toName(ctx.tableName);

        // With no schema, no catalog is looked at either.
        if (ctx.schemaName == null) {
            result = new Table(null, null, tableName);
            setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
            return result;
        }

        final Name schemaName = toName(ctx.schemaName);

        // A catalog is considered only when a schema is present.
        if (ctx.catalogName == null) {
            result = new Table(null, schemaName, tableName);
            setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
            return result;
        }

        final Name catalogName = toName(ctx.catalogName);

        // This is the fully qualified case, with catalog, schema and table all set.
        result = new Table(catalogName, schemaName, tableName);
        setOrigin(result, tokenStream, ctx.getStart(), ctx.getStop());
        return result;
    }

    // Visits the first non-null tree and returns its node, or null if there is none
    private QueryNode visitFirst(ParseTree... trees) {
        // Nulls are skipped, so a caller can pass optional children and get the node of the first
        // one that is present.
        for (ParseTree pt : trees) {
            try {
                if (pt != null) {
                    return visit(pt);
                }
            } catch (StandardSqlRuntimeException srte) {
                throw srte;
            }
        }

        // Returned when every tree passed is null or no trees were passed.
        return null;
    }

    /**
     * The argument is the quoted token; the first and last characters are removed before parsing,
     * so a token of length n gives a string of length n-2.
     */
    protected LocalDate parseDate(final String s) {
        try {
            return DateTimeUtil.parseDate(s.substring(1, s.length() - 1), parseStyle);
        } catch (DateTimeParseException ex) {
            // Only DateTimeParseException is converted; the error carries the text without its
            // quotes. Other exceptions from DateTimeUtil pass through unchanged.
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE,
                    s.substring(1, s.length() - 1));
        }
    }

    protected LocalTime parseTime(final String s) {
        try {
            // Strips the quotes and parses under the generator's style.
            return DateTimeUtil.parseTime(s.substring(1, s.length() - 1), parseStyle);
        } catch (DateTimeParseException ex) {
            // The error parameter here is the token as given, quotes included.
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE,
                    s);
        }
    }

    protected LocalDateTime parseTimestamp(final String s) {
        try {
            // Strips the quotes and parses a combined date and time under the same style.
            return DateTimeUtil.parseDatetime(s.substring(1, s.length() - 1), parseStyle);
        } catch (DateTimeParseException ex) {
            // The error carries the text without its quotes.
            throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE,
                    s.substring(1, s.length() - 1));
        }
    }

    private Name toName(StandardSqlParser.QuotableNameContext ctx) {
        try {
            // Calls visitQuotableName directly, so the result is already a Name and gets its own
            // token range.
            return visitQuotableName(ctx);
        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
    }

    /**
     * The tokenStream parameter shadows the field; every call in this class passes the field.
     */
    private void setOrigin(QueryNode queryNode, TokenStream tokenStream, Token start, Token end) {
        // QueryNode records the original input text range from these tokens.
        queryNode.setOriginalInput(tokenStream, start, end);
    }

    private boolean matchesTable(Table target, String table, String schema, String catalog) {
        try {
            // An unqualified lookup target and metadata with no table name count as a match.
            if (target == null && table == null)
                return true;

            // Metadata that names a table never matches a column without a table qualifier.
            if (target == null)
                return false;

            if (target.getTable() == null)
                return false;

            // Table names are compared exactly, with case significant; metadata with a null table
            // name fails here because equals(null) is false.
            if (!target.getTable().getText().equals(table))
                return false;

            String targetSchemaText = null;
            if (target.getSchema() != null)
                targetSchemaText = target.getSchema().getText();

            // If either side leaves out the schema, the table match is enough. For example, a
            // query table t matches metadata for t in schema s and catalog c.
            if (targetSchemaText == null || schema == null)
                return true;

            // Both schemas are present and must be equal; a query on s2.t does not match metadata
            // for t in schema s.
            if (!targetSchemaText.equals(schema))
                return false;

            String targetCatalogText = null;
            if (target.getCatalog() != null)
                targetCatalogText = target.getCatalog().getText();

            // The catalogs are compared only when both sides give one; a query on c.s.t matches
            // metadata for s.t that has no catalog.
            if (targetCatalogText != null && catalog != null)
                return targetCatalogText.equals(catalog);

            // Reached when the table and schema matched and at least one side has no catalog.
            return true;

        } catch (StandardSqlRuntimeException srte) {
            throw srte;
        }
    }

    // Decodes an encoded string constant on first use and caches the result
    private static String decrypt(int id, int seed) {
        // The id is turned into an array slot by XOR with a constant and by keeping the low 16
        // bits; the result must be 0 or 1, or the array access throws.
        int index = (id ^ 0xffffa0ad) & 0xffff;
        // A slot that the static block never filled yields an empty string, and nothing is cached
        // for it.
        if (encryptedStrings[index] == null) {
            return "";
        }
        // Decoding happens once per slot; later calls return the cached string.
        if (decryptedStrings[index] == null) {
            char[] chars = encryptedStrings[index].toCharArray();
            int mask;
            // The mask comes from a 256-entry table indexed by the low byte of the first encoded
            // character.
            switch (chars[0] & 0xff) {
                case 0: mask = 143; break;
                case 1: mask = 105; break;
                case 2: mask = 170; break;
                case 3: mask = 4; break;
                case 4: mask = 191; break;
                case 5: mask = 7; break;
                case 6: mask = 90; break;
                case 7: mask = 157; break;
                case 8: mask = 81; break;
                case 9: mask = 28; break;
                case 10: mask = 122; break;
                case 11: mask = 216; break;
                case 12: mask = 177; break;
                case 13: mask = 233; break;
                case 14: mask = 102; break;
                case 15: mask = 29; break;
                case 16: mask = 201; break;
                case 17: mask = 152; break;
                case 18: mask = 17; break;
                case 19: mask = 46; break;
                case 20: mask = 64; break;
                case 21: mask = 42; break;
                case 22: mask = 35; break;
                case 23: mask = 104; break;
                case 24: mask = 75; break;
                case 25: mask = 82; break;
                case 26: mask = 98; break;
                case 27: mask = 132; break;
                case 28: mask = 70; break;
                case 29: mask = 78; break;
                case 30: mask = 1; break;
                case 31: mask = 56; break;
                case 32: mask = 239; break;
                case 33: mask = 220; break;
                case 34: mask = 86; break;
                case 35: mask = 8; break;
                case 36: mask = 160; break;
                case 37: mask = 231; break;
                case 38: mask = 206; break;
                case 39: mask = 48; break;
                case 40: mask = 85; break;
                case 41: mask = 47; break;
                case 42: mask = 227; break;
                case 43: mask = 218; break;
                case 44: mask = 186; break;
                case 45: mask = 100; break;
                case 46: mask = 187; break;
                case 47: mask = 20; break;
                case 48: mask = 71; break;
                case 49: mask = 115; break;
                case 50: mask = 146; break;
                case 51: mask = 250; break;
                case 52: mask = 225; break;
                case 53: mask = 45; break;
                case 54: mask = 139; break;
                case 55: mask = 124; break;
                case 56: mask = 234; break;
                case 57: mask = 2; break;
                case 58: mask = 21; break;
                case 59: mask = 167; break;
                case 60: mask = 121; break;
                case 61: mask = 224; break;
                case 62: mask = 87; break;
                case 63: mask = 97; break;
                case 64: mask = 40; break;
                case 65: mask = 55; break;
                case 66: mask = 202; break;
                case 67: mask = 232; break;
                case 68: mask = 91; break;
                case 69: mask = 150; break;
                case 70: mask = 76; break;
                case 71: mask = 215; break;
                case 72: mask = 30; break;
                case 73: mask = 184; break;
                case 74: mask = 165; break;
                case 75: mask = 117; break;
                case 76: mask = 140; break;
                case 77: mask = 6; break;
                case 78: mask = 107; break;
                case 79: mask = 228; break;
                case 80: mask = 57; break;
                case 81: mask = 116; break;
                case 82: mask = 136; break;
                case 83: mask = 214; break;
                case 84: mask = 156; break;
                case 85: mask = 235; break;
                case 86: mask = 193; break;
                case 87: mask = 219; break;
                case 88: mask = 119; break;
                case 89: mask = 149; break;
                case 90: mask = 194; break;
                case 91: mask = 175; break;
                case 92: mask = 137; break;
                case 93: mask = 11; break;
                case 94: mask = 37; break;
                case 95: mask = 69; break;
                case 96: mask = 161; break;
                case 97: mask = 253; break;
                case 98: mask = 34; break;
                case 99: mask = 203; break;
                case 100: mask = 135; break;
                case 101: mask = 93; break;
                case 102: mask = 109; break;
                case 103: mask = 155; break;
                case 104: mask = 18; break;
                case 105: mask = 67; break;
                case 106: mask = 77; break;
                case 107: mask = 199; break;
                case 108: mask = 51; break;
                case 109: mask = 9; break;
                case 110: mask = 212; break;
                case 111: mask = 252; break;
                case 112: mask = 3; break;
                case 113: mask = 41; break;
                case 114: mask = 54; break;
                case 115: mask = 53; break;
                case 116: mask = 138; break;
                case 117: mask = 129; break;
                case 118: mask = 183; break;
                case 119: mask = 23; break;
                case 120: mask = 190; break;
                case 121: mask = 106; break;
                case 122: mask = 88; break;
                case 123: mask = 251; break;
                case 124: mask = 133; break;
                case 125: mask = 189; break;
                case 126: mask = 210; break;
                case 127: mask = 68; break;
                case 128: mask = 153; break;
                case 129: mask = 158; break;
                case 130: mask = 114; break;
                case 131: mask = 125; break;
                case 132: mask = 27; break;
                case 133: mask = 74; break;
                case 134: mask = 163; break;
                case 135: mask = 108; break;
                case 136: mask = 73; break;
                case 137: mask = 188; break;
                case 138: mask = 112; break;
                case 139: mask = 49; break;
                case 140: mask = 103; break;
                case 141: mask = 118; break;
                case 142: mask = 213; break;
                case 143: mask = 59; break;
                case 144: mask = 14; break;
                case 145: mask = 142; break;
                case 146: mask = 65; break;
                case 147: mask = 154; break;
                case 148: mask = 226; break;
                case 149: mask = 198; break;
                case 150: mask = 182; break;
                case 151: mask = 144; break;
                case 152: mask = 130; break;
                case 153: mask = 24; break;
                case 154: mask = 83; break;
                case 155: mask = 238; break;
                case 156: mask = 63; break;
                case 157: mask = 148; break;
                case 158: mask = 127; break;
                case 159: mask = 171; break;
                case 160: mask = 134; break;
                case 161: mask = 10; break;
                case 162: mask = 72; break;
                case 163: mask = 126; break;
                case 164: mask = 32; break;
                case 165: mask = 176; break;
                case 166: mask = 255; break;
                case 167: mask = 169; break;
                case 168: mask = 84; break;
                case 169: mask = 16; break;
                case 170: mask = 164; break;
                case 171: mask = 58; break;
                case 172: mask = 192; break;
                case 173: mask = 94; break;
                case 174: mask = 195; break;
                case 175: mask = 12; break;
                case 176: mask = 243; break;
                case 177: mask = 19; break;
                case 178: mask = 178; break;
                case 179: mask = 95; break;
                case 180: mask = 36; break;
                case 181: mask = 62; break;
                case 182: mask = 113; break;
                case 183: mask = 151; break;
                case 184: mask = 223; break;
                case 185: mask = 241; break;
                case 186: mask = 245; break;
                case 187: mask = 200; break;
                case 188: mask = 0; break;
                case 189: mask = 66; break;
                case 190: mask = 26; break;
                case 191: mask = 128; break;
                case 192: mask = 111; break;
                case 193: mask = 209; break;
                case 194: mask = 15; break;
                case 195: mask = 159; break;
                case 196: mask = 222; break;
                case 197: mask = 50; break;
                case 198: mask = 38; break;
                case 199: mask = 61; break;
                case 200: mask = 247; break;
                case 201: mask = 230; break;
                case 202: mask = 52; break;
                case 203: mask = 96; break;
                case 204: mask = 13; break;
                case 205: mask = 207; break;
                case 206: mask = 31; break;
                case 207: mask = 237; break;
                case 208: mask = 123; break;
                case 209: mask = 145; break;
                case 210: mask = 248; break;
                case 211: mask = 101; break;
                case 212: mask = 196; break;
                case 213: mask = 172; break;
                case 214: mask = 80; break;
                case 215: mask = 185; break;
                case 216: mask = 5; break;
                case 217: mask = 217; break;
                case 218: mask = 249; break;
                case 219: mask = 236; break;
                case 220: mask = 180; break;
                case 221: mask = 166; break;
                case 222: mask = 208; break;
                case 223: mask = 244; break;
                case 224: mask = 79; break;
                case 225: mask = 205; break;
                case 226: mask = 110; break;
                case 227: mask = 179; break;
                case 228: mask = 246; break;
                case 229: mask = 22; break;
                case 230: mask = 221; break;
                case 231: mask = 211; break;
                case 232: mask = 33; break;
                case 233: mask = 242; break;
                case 234: mask = 25; break;
                case 235: mask = 229; break;
                case 236: mask = 162; break;
                case 237: mask = 44; break;
                case 238: mask = 89; break;
                case 239: mask = 99; break;
                case 240: mask = 92; break;
                case 241: mask = 173; break;
                case 242: mask = 254; break;
                case 243: mask = 240; break;
                case 244: mask = 141; break;
                case 245: mask = 147; break;
                case 246: mask = 43; break;
                case 247: mask = 197; break;
                case 248: mask = 120; break;
                case 249: mask = 181; break;
                case 250: mask = 204; break;
                case 251: mask = 174; break;
                case 252: mask = 39; break;
                case 253: mask = 60; break;
                case 254: mask = 131; break;
                default: mask = 168; break;
            }
            // The key for even positions is the seed's low byte minus the mask, wrapped into 0 to
            // 255. For example, a low byte of 10 with a mask of 20 gives -10, which becomes 246.
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The key for odd positions is the seed's second byte minus the mask, wrapped in the
            // same way.
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions each have their own running key. After each character is
            // decoded, its key is rotated right by 3 bits within 8 bits and XORed with that
            // decoded character; for example, a key of 1 rotates to 32. Each character therefore
            // depends on all the earlier characters of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The decoded string is interned and cached in the matching slot, so later calls with
            // the same id return the same instance.
            decryptedStrings[index] = new String(chars).intern();
        }
        // Returns the cached value, whether it was decoded on this call or on an earlier one.
        return decryptedStrings[index];
    }

}
