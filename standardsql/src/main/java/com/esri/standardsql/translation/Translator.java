package com.esri.standardsql.translation;

import com.esri.standardsql.query.QueryNode;

/**
 * Translates a query node tree into another query language.
 * <p>
 * Translators are constructed by a sub-class of {@link TranslatorBuilder}.
 *
 * @param <T> the type of the translated query
 */
public interface Translator<T> {

	T translate(QueryNode node);
}
