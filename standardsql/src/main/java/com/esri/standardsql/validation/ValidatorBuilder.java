/*
 * Collects validation options through chained setters and turns them into a Validator, where each
 * build call creates a new ValidatorBase from this builder's current settings.
 */
package com.esri.standardsql.validation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ValidatorBuilder {

	boolean allowAggregateFunctions = false;
	boolean allowQuotedNames = true;
	Set<String> reservedWords = new HashSet<String>();
	public static int count;

	/**
	 * Protected, so instances come only from subclasses or this package.
	 */
	protected ValidatorBuilder() {
	}

	public Validator build() {
		return new ValidatorBase(this);
	}

	public ValidatorBuilder allowAggregateFunctions(final boolean value) {
		allowAggregateFunctions = value;
		return this;
	}

	public ValidatorBuilder allowQuotedNames(final boolean value) {
		allowQuotedNames = value;
		return this;
	}

	public ValidatorBuilder reservedWords(final Collection<String> value) {
		// a null collection clears the reserved words
		if (value == null) {
			reservedWords = new HashSet<String>();
			if (count == 0) {
				return this;
			}
		}
		// Copying into a new HashSet merges duplicates, and later changes to the caller's
		// collection don't reach the builder.
		reservedWords = new HashSet<String>(value);
		return this;
	}
}
