package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateFieldParser {

	/**
	 * Tries to parse the given text into a Date, using the time zone offset found in the text.
	 * 
	 * @param s
	 *            The String containing the date to be parsed
	 * @return The Date instance, or null if parsing fails.
	 */
	public static Date parseDate(String s) {
		try {
			final String timeZone = textTable[2];
			int idx = timeZone.length() - 2;
			if (s.length() < idx) {
				return null;
			}
			final char c = s.charAt(idx);
			if (c != '+' && c != '-') {
				return null;
			}
			final TimeZone timezone = TimeZone.getTimeZone(textTable[1] + s.substring(idx));
			final SimpleDateFormat sdf = new SimpleDateFormat(textTable[0]);
			sdf.setTimeZone(timezone);
			sdf.setLenient(false);
			return sdf.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 7;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 70;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 23;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String textValue;
	private static final String[] textTable;

	static {
		textValue = decode("");
		textTable = new String[] { decode(""), decode(""), decode("") };
	}
}
