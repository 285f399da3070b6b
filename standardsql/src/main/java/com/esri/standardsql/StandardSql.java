/*
 * Turns SQL text into a query node tree: each public getter names one entry rule of the generated
 * parser and casts what parse returns, so each cast relies on QueryGenerator producing the node
 * type of that rule. Settings are taken from a builder once and shared by every parse; the
 * metadata list is copied, so later changes to the builder's list do not reach this instance.
 */
package com.esri.standardsql;

import com.esri.standardsql.antlr.StandardSqlLexer;
import com.esri.standardsql.antlr.StandardSqlParser;
import com.esri.standardsql.datatyping.DatatypeValidator;
import com.esri.standardsql.evaluation.LiteralEvaluator;
import com.esri.standardsql.query.ExpressionList;
import com.esri.standardsql.query.OrderBy;
import com.esri.standardsql.query.OrderByList;
import com.esri.standardsql.query.QueryNode;
import com.esri.standardsql.query.Selection;
import com.esri.standardsql.query.SelectionList;
import com.esri.standardsql.query.Statement;
import com.esri.standardsql.query.Table;
import com.esri.standardsql.query.expression.Column;
import com.esri.standardsql.query.expression.Expression;
import com.esri.standardsql.query.visitors.QueryGenerator;
import com.esri.standardsql.util.Util;
import com.esri.standardsql.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Parses Standard SQL text into query nodes. Each parse validates the parse tree, generates the
 * nodes, evaluates their literals and validates their datatypes, each step only when the builder
 * set it.
 */
public class StandardSql {

	/**
	 * A null evaluator or validator here skips that step in parse.
	 */
	private final LiteralEvaluator literalEvaluator;
	private final Validator validator;
	private final DatatypeValidator datatypeValidator;
	private final DatetimeParseStyle datetimeParseStyle;
	private final List<Metadata> metadataList;

	private StandardSql(StandardSqlBuilder builder) {
		this.literalEvaluator = builder.literalEvaluator;
		this.validator = builder.validator;
		this.datatypeValidator = builder.datatypeValidator;
		this.datetimeParseStyle = builder.datetimeParseStyle;
		this.metadataList = new ArrayList<>(builder.metadataList);
	}

	public Statement getStatement(String sql) throws StandardSqlException {
		// No QueryVisitor takes a Statement, so it is only validated and generated.
		return (Statement) parse(sql, StandardSqlParser::completeStatement, false);
	}

	public SelectionList getSelectionList(String sql) throws StandardSqlException {
		return (SelectionList) parse(sql, StandardSqlParser::completeSelectionList, true);
	}

	public Selection getSelection(String sql) throws StandardSqlException {
		return (Selection) parse(sql, StandardSqlParser::completeSelection, true);
	}

	public Expression getExpression(String sql) throws StandardSqlException {
		return (Expression) parse(sql, StandardSqlParser::completeExpression, true);
	}

	public ExpressionList getExpressionList(String sql) throws StandardSqlException {
		return (ExpressionList) parse(sql, StandardSqlParser::completeExpressionList, true);
	}

	public Table getTable(String sql) throws StandardSqlException {
		return (Table) parse(sql, StandardSqlParser::completeTable, true);
	}

	public Column getColumn(String sql) throws StandardSqlException {
		return (Column) parse(sql, StandardSqlParser::completeColumn, true);
	}

	public OrderBy getOrderBy(String sql) throws StandardSqlException {
		return (OrderBy) parse(sql, StandardSqlParser::completeOrderBy, true);
	}

	public OrderByList getOrderByList(String sql) throws StandardSqlException {
		return (OrderByList) parse(sql, StandardSqlParser::completeOrderByList, true);
	}

	/**
	 * Example: getExpression("x = 5") lexes and parses with completeExpression, validates the
	 * tree, generates the node, evaluates its literals and checks its datatypes; evaluate false
	 * stops right after generation.
	 */
	private QueryNode parse(String sql, Function<StandardSqlParser, ParseTree> entryRule, boolean evaluate)
			throws StandardSqlException {
		StandardSqlLexer lexer = new StandardSqlLexer(CharStreams.fromString(sql));
		// Lexer errors end the parse too, and nothing is printed to the console.
		lexer.removeErrorListeners();
		// Lexer errors become ParseCancellationException, the same exception the bail strategy
		// throws, so one catch turns both into a StandardSqlException.
		lexer.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				throw new ParseCancellationException(msg, e);
			}
		});
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		StandardSqlParser parser = new StandardSqlParser(tokens);
		// Without its listeners the parser prints nothing; BailErrorStrategy stops at the first
		// syntax error instead of recovering, so a partial tree is never validated.
		parser.removeErrorListeners();
		parser.setErrorHandler(new BailErrorStrategy());

		ParseTree tree;
		try {
			tree = entryRule.apply(parser);
		} catch (ParseCancellationException e) {
			// The message parameter is built from the input text and the cancellation.
			throw new StandardSqlException(StandardSqlErrorCodes.SYNTAX_ERROR_DETAILED, Util.getErrorMessageParam(sql, e));
		}

		// The tree and token stream are checked before any node exists, so a rejection here means
		// generation never runs.
		if (validator != null) {
			validator.validate(tree, tokens, datetimeParseStyle, metadataList);
		}
		QueryNode node = QueryGenerator.generate(tree, tokens, datetimeParseStyle, metadataList);
		if (!evaluate) {
			return node;
		}
		if (literalEvaluator != null) {
			// The evaluator may return a different node, so the result is kept and the datatype
			// validator sees the evaluated tree.
			node = literalEvaluator.evaluateLiterals(node);
		}
		if (datatypeValidator != null) {
			// The node is returned unchanged by this step.
			datatypeValidator.validate(node);
		}
		return node;
	}

	/**
	 * Builds a {@link StandardSql} from the settings of {@link StandardSqlBuilder}.
	 */
	public static class Builder extends StandardSqlBuilder {

		@Override
		public StandardSql build() {
			// Passes the builder itself; the constructor reads its fields once.
			return new StandardSql(this);
		}
	}
}
