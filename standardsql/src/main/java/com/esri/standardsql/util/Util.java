package com.esri.standardsql.util;

import java.util.List;
import java.util.Objects;

import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

/**
 * Small helpers shared by the query nodes, the parser and the validators.
 */
public class Util {

	private Util() {
	}

	/**
	 * True when both lists have the same size and equal elements in the same order; two nulls are
	 * equivalent.
	 */
	public static boolean equivalent(List<?> first, List<?> second) {
		if (first == null || second == null) {
			return first == second;
		}
		if (first.size() != second.size()) {
			return false;
		}
		for (int i = 0; i < first.size(); i++) {
			if (!Objects.equals(first.get(i), second.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the value equals one of the candidates.
	 */
	public static <T> boolean in(T value, T[] candidates) {
		for (T candidate : candidates) {
			if (Objects.equals(value, candidate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The detail of a syntax error message: the input and, where the parser recognized an offending
	 * token, that token and its line:column; otherwise the error's own message.
	 */
	public static String getErrorMessageParam(String input, Exception e) {
		if (e.getCause() instanceof RecognitionException
				&& ((RecognitionException) e.getCause()).getOffendingToken() != null) {
			Token token = ((RecognitionException) e.getCause()).getOffendingToken();
			return input + " (at '" + token.getText() + "', " + token.getLine() + ":" + token.getCharPositionInLine() + ")";
		}
		return input + " (" + e.getMessage() + ")";
	}
}
