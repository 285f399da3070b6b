package com.esri.standardsql.util;

import com.esri.standardsql.DatetimeParseStyle;
import com.esri.standardsql.StandardSqlErrorCodes;
import com.esri.standardsql.query.expression.literal.LitDate;
import com.esri.standardsql.query.expression.literal.LitTemporal;
import com.esri.standardsql.query.expression.literal.LitTime;
import com.esri.standardsql.query.expression.literal.LitTimestamp;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.List;

/**
 * Parses date and time text and converts temporal values; all in UTC.
 */
public class DateTimeUtil {

	private static final DateTimeFormatter LENIENT_DATE =
			DateTimeFormatter.ofPattern("[uuuu-MM-dd][M/d/uuuu]").withResolverStyle(ResolverStyle.STRICT);

	private static final DateTimeFormatter TIME = new DateTimeFormatterBuilder()
			.appendPattern("HH:mm:ss")
			.optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true).optionalEnd()
			.toFormatter().withResolverStyle(ResolverStyle.STRICT);

	/**
	 * Interval units, largest first, with their length in seconds.
	 */
	private static final List<String> INTERVAL_UNITS = List.of("DAY", "HOUR", "MINUTE", "SECOND");
	private static final long[] UNIT_SECONDS = {86400, 3600, 60, 1};

	private DateTimeUtil() {
	}

	public static LocalDate parseDate(String text, DatetimeParseStyle style) {
		return LocalDate.parse(text, dateFormat(style));
	}

	public static LocalTime parseTime(String text, DatetimeParseStyle style) {
		return LocalTime.parse(text, TIME);
	}

	public static LocalDateTime parseDatetime(String text, DatetimeParseStyle style) {
		return LocalDateTime.parse(text, new DateTimeFormatterBuilder()
				.append(dateFormat(style))
				.appendPattern(style == DatetimeParseStyle.LENIENT ? "[ ]['T']" : " ")
				.append(TIME)
				.toFormatter().withResolverStyle(ResolverStyle.STRICT));
	}

	private static DateTimeFormatter dateFormat(DatetimeParseStyle style) {
		return style == DatetimeParseStyle.LENIENT ? LENIENT_DATE : DateTimeFormatter.ISO_LOCAL_DATE;
	}

	public static Instant toInstant(LocalDate date) {
		return date.atStartOfDay(ZoneOffset.UTC).toInstant();
	}

	/**
	 * A time of day as an instant on 1970-01-01.
	 */
	public static Instant toInstant(LocalTime time) {
		return time.atDate(LocalDate.EPOCH).toInstant(ZoneOffset.UTC);
	}

	public static Instant toInstant(LocalDateTime dateTime) {
		return dateTime.toInstant(ZoneOffset.UTC);
	}

	/**
	 * The duration of an interval literal such as '1 12' DAY TO HOUR: one number per unit from the
	 * start unit to the end unit, a space after days and colons between the others; the last may
	 * have a fraction.
	 *
	 * @param quotedText the interval text with its quotes
	 * @param startUnit DAY, HOUR, MINUTE or SECOND
	 * @param endUnit the unit after TO, or null
	 * @param negative true for a minus before the text
	 */
	public static Duration getIntervalDuration(String quotedText, String startUnit, String endUnit, boolean negative) {
		int first = INTERVAL_UNITS.indexOf(startUnit.toUpperCase());
		int last = endUnit == null ? first : INTERVAL_UNITS.indexOf(endUnit.toUpperCase());
		String[] fields = quotedText.substring(1, quotedText.length() - 1).trim().split("[ :]+");
		if (last < first || fields.length != last - first + 1) {
			throw new StandardSqlRuntimeException(StandardSqlErrorCodes.INVALID_DATA_TYPE, quotedText);
		}
		BigDecimal seconds = BigDecimal.ZERO;
		for (int i = 0; i < fields.length; i++) {
			seconds = seconds.add(new BigDecimal(fields[i]).multiply(BigDecimal.valueOf(UNIT_SECONDS[first + i])));
		}
		return ofSeconds(negative ? seconds.negate() : seconds);
	}

	/**
	 * The duration of a number of days, which may have a fraction.
	 */
	public static Duration getInterval(BigDecimal days) {
		return ofSeconds(days.multiply(BigDecimal.valueOf(UNIT_SECONDS[0])));
	}

	private static Duration ofSeconds(BigDecimal seconds) {
		return Duration.ofNanos(seconds.movePointRight(9).longValue());
	}

	/**
	 * A date, time or timestamp literal as a date and time in UTC; a time falls on 1970-01-01.
	 */
	public static ZonedDateTime getZonedDateTime(LitTemporal literal) {
		Instant instant;
		if (literal instanceof LitDate) {
			instant = toInstant(((LitDate) literal).getValue());
		} else if (literal instanceof LitTime) {
			instant = toInstant(((LitTime) literal).getValue());
		} else {
			instant = ((LitTimestamp) literal).getValue();
		}
		return instant.atZone(ZoneOffset.UTC);
	}
}
