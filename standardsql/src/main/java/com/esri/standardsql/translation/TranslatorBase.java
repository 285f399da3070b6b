package com.esri.standardsql.translation;

import com.esri.standardsql.query.QueryVisitor;
import com.esri.standardsql.query.Statement;

/**
 * Base class of the translators: a visitor over every query node, and over whole statements.
 *
 * @param <T> the type of the translated query
 */
public abstract class TranslatorBase<T> extends QueryVisitor<T> implements Translator<T> {

	protected TranslatorBase(TranslatorBuilder<T> builder) {
	}

	public abstract T visit(Statement node);
}
