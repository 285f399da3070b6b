/*
 * Walks the parse tree depth first, checking each node before its children, and stops at the first
 * node that breaks a rule by throwing a StandardSqlException whose code names that rule. The
 * builder's settings are read once in the constructor, and the same validator can be run on any
 * number of trees. The token stream and datetime style are only passed down the recursion. The
 * optional table metadata switches the column check on or off for the whole walk.
 */
package com.esri.standardsql.validation;

import com.esri.standardsql.DatetimeParseStyle;
import com.esri.standardsql.Metadata;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.StandardSqlException;
import com.esri.standardsql.antlr.StandardSqlParser;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Walks a parse tree and refuses what the builder does not allow: aggregate functions, quoted
 * names, reserved words as names, known functions with a wrong number of arguments and, given
 * metadata, columns that their table does not know.
 */
public class ValidatorBase implements Validator {

	/**
	 * Matched against the node's exact runtime class with getClass, so only these context classes
	 * count, not subclasses of them.
	 */
	private static final Set<Class<?>> AGGREGATE_FUNCTIONS = Set.of(
			StandardSqlParser.AvgFunctionContext.class, StandardSqlParser.CountFunctionContext.class,
			StandardSqlParser.MaxFunctionContext.class, StandardSqlParser.MinFunctionContext.class,
			StandardSqlParser.SumFunctionContext.class, StandardSqlParser.StddevFunctionContext.class,
			StandardSqlParser.StddevPopFunctionContext.class, StandardSqlParser.StddevSampFunctionContext.class,
			StandardSqlParser.VarFunctionContext.class, StandardSqlParser.VarPopFunctionContext.class,
			StandardSqlParser.VarSampFunctionContext.class);

	private final boolean allowAggregateFunctions;
	private final boolean allowQuotedNames;
	/**
	 * Compared ignoring case, and only with unquoted names: "select" matches a reserved "SELECT",
	 * while a quoted name is never checked against this set.
	 */
	private final Set<String> reservedWords;

	ValidatorBase(ValidatorBuilder builder) {
		this.allowAggregateFunctions = builder.allowAggregateFunctions;
		this.allowQuotedNames = builder.allowQuotedNames;
		this.reservedWords = builder.reservedWords;
	}

	/**
	 * A node's own checks run before its children are visited, so the outermost offending node is
	 * the one reported. For example, with aggregates refused, "COUNT(\"a\")" fails on the whole
	 * COUNT call before the quoted name inside it is reached.
	 */
	@Override
	public void validate(ParseTree tree, TokenStream stream, DatetimeParseStyle dateTimeStyle, List<Metadata> tables)
			throws StandardSqlException {
		if (!allowAggregateFunctions && AGGREGATE_FUNCTIONS.contains(tree.getClass())) {
			throw new StandardSqlException(StandardSqlErrorCodes.AGGREGATE_FUNCTION_NOT_ALLOWED, tree.getText());
		}
		if (tree instanceof StandardSqlParser.IncorrectParametersFunctionContext) {
			throw new StandardSqlException(StandardSqlErrorCodes.INCORRECT_FUNCTION_PARAMETERS, tree.getText());
		}
		if (tree instanceof StandardSqlParser.QuotableNameContext) {
			validateName((StandardSqlParser.QuotableNameContext) tree);
		}
		// With null metadata no column is checked; an empty list also passes every column, because
		// no table ever matches.
		if (tree instanceof StandardSqlParser.ColumnContext && tables != null) {
			validateColumn((StandardSqlParser.ColumnContext) tree, tables);
		}
		for (int i = 0; i < tree.getChildCount(); i++) {
			validate(tree.getChild(i), stream, dateTimeStyle, tables);
		}
	}

	private void validateName(StandardSqlParser.QuotableNameContext name) throws StandardSqlException {
		if (name.quotedName != null && !allowQuotedNames) {
			throw new StandardSqlException(StandardSqlErrorCodes.QUOTED_NAME_NOT_ALLOWED, name.quotedName.getText());
		}
		// Names that are quoted and allowed skip this check, since only unquotedName is compared.
		if (name.unquotedName != null
				&& reservedWords.stream().anyMatch(word -> word.equalsIgnoreCase(name.unquotedName.getText()))) {
			throw new StandardSqlException(StandardSqlErrorCodes.RESERVED_WORD, name.unquotedName.getText());
		}
	}

	/**
	 * Only the table part of the qualifier is compared, and an unqualified column matches only
	 * metadata whose table is null. The first matching metadata decides, and columns of a table
	 * that no metadata names pass. A quoted name is always looked up with exact case.
	 */
	private void validateColumn(StandardSqlParser.ColumnContext column, List<Metadata> tables)
			throws StandardSqlException {
		String table = column.table() == null ? null : text(column.table().tableName);
		boolean quoted = column.columnName.quotedName != null;
		String name = text(column.columnName);
		for (Metadata metadata : tables) {
			if (Objects.equals(table, metadata.getTable())) {
				if (!metadata.contains(name, !quoted && metadata.getCaseInsensitiveWhenUnquoted())) {
					throw new StandardSqlException(StandardSqlErrorCodes.UNKNOWN_COLUMN, column.getText());
				}
				return;
			}
		}
	}

	/**
	 * Exactly one of the two tokens is expected to be set; the quoted one is used first.
	 */
	private static String text(StandardSqlParser.QuotableNameContext name) {
		return name.quotedName != null ? name.quotedName.getText() : name.unquotedName.getText();
	}

	/**
	 * Builder for the ValidatorBase
	 */
	public static class Builder extends ValidatorBuilder {
	}
}
