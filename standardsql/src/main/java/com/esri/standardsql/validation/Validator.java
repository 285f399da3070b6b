/*
 * Declares the one check that a parsed SQL tree, with its token stream, datetime parse style and
 * table metadata, must pass, reporting failure as a checked StandardSqlException.
 */
package com.esri.standardsql.validation;

import com.esri.standardsql.DatetimeParseStyle;
import com.esri.standardsql.Metadata;
import com.esri.standardsql.StandardSqlException;

import java.util.List;

import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public interface Validator {

	void validate(ParseTree tree, TokenStream stream, DatetimeParseStyle dateTimeStyle, List<Metadata> tables) throws StandardSqlException;
}
