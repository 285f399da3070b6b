package com.esri.standardsql;

/**
 * How date and time text is parsed.
 */
public enum DatetimeParseStyle {
	/**
	 * ISO forms only; a null style means the same.
	 */
	STRICT,
	/**
	 * Also M/d/yyyy dates and a T between date and time; quoted strings that read as a date or
	 * time become temporal literals.
	 */
	LENIENT
}
