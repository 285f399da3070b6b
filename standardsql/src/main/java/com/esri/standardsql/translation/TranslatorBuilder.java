package com.esri.standardsql.translation;

/**
 * Abstract class to build translators.
 *
 * @param <T> the type of the translated query
 */
public abstract class TranslatorBuilder<T> {

	protected TranslatorBuilder() {
		// don't allow other constructions
	}

	public abstract Translator<T> build();
}
