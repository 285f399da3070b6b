package com.esri.standardsql;

/**
 * Error codes of {@link StandardSqlException} and its runtime twin. Each code names a message in
 * the resource bundle, where {0} stands for the detail.
 */
public enum StandardSqlErrorCodes {
	GENERAL_ERROR,
	SYNTAX_ERROR_DETAILED,
	INVALID_DATA_TYPE,
	AGGREGATE_FUNCTION_NOT_ALLOWED,
	QUOTED_NAME_NOT_ALLOWED,
	RESERVED_WORD,
	INCORRECT_FUNCTION_PARAMETERS,
	UNKNOWN_COLUMN
}
