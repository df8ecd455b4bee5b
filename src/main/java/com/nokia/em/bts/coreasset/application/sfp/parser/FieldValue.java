package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A value with its optional unit.
 */
public class FieldValue {

	/**
	 * A signed decimal, optionally with an exponent, then any text as the unit: "-2.1 dBm" gives
	 * "-2.1" and "dBm", "1e-3" gives "1e-3" with no unit.
	 */
	private static final Pattern NUMBER_WITH_UNIT = Pattern.compile("([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*(.*)");

	private String value;
	private String unit;

	/**
	 * Splits a text as the data gives it: a number followed by a unit ("-2.1 dBm") gives value and unit, any
	 * other text is the value alone.
	 */
	public static FieldValue parse(String text) {
		FieldValue fieldValue = new FieldValue();
		// The text must not be null.
		String trimmed = text.trim();
		Matcher matcher = NUMBER_WITH_UNIT.matcher(trimmed);
		if (matcher.matches()) {
			fieldValue.value = matcher.group(1);
			// A bare number leaves the unit null rather than "".
			fieldValue.unit = matcher.group(2).isEmpty() ? null : matcher.group(2);
		} else {
			// Text that does not start with a number, such as "n/a", is kept whole as the value.
			fieldValue.value = trimmed;
		}
		return fieldValue;
	}

	/** The value, or null when it has none. */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The unit, or null when it has none. */
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/** The value as text, "" when it has none. */
	public String getText() {
		return value == null ? "" : value;
	}
}
