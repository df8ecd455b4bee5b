package com.nokia.em.bts.coreasset.application.sfp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.nokia.em.bts.coreasset.application.util.AppLog;

/**
 * Text helpers of the SFP report's tables, and the writer of the report.
 */
public class ReportTextFormatter {

	/** The label of a category, field or property: its name in words, "MODULE_TEMPERATURE" as "Module temperature". */
	public static String format(Enum<?> name) {
		String words = name.name().replace('_', ' ').toLowerCase(Locale.ROOT);
		// Only the first letter is capitalised: TRANSCEIVER_TX_POWER gives "Transceiver tx power".
		return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/** A measured value's text; a temperature that is a number is given with one decimal. */
	public static String format(boolean temperature, String text) {
		// Null becomes "". Text that is not a temperature is returned unchanged.
		if (!temperature || text == null) {
			return text == null ? "" : text;
		}
		try {
			// For example, "23.456" gives "23.5". Locale.ROOT keeps a dot as the decimal separator
			// whatever the default locale. Text that is not a number is returned as it is.
			return String.format(Locale.ROOT, "%.1f", Double.parseDouble(text));
		} catch (NumberFormatException e) {
			return text;
		}
	}

	/**
	 * Writes the report as UTF-8 text: the header, the monitored data and the appendix, each part followed by an
	 * empty line; closes the stream.
	 */
	public void write(OutputStream out, String header, String appendix, String monitored) {
		// Closing the writer also closes the caller's stream.
		try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
			// Writes in the order header, monitored, appendix, which is not the parameter order. A
			// null part throws NullPointerException.
			for (String part : new String[] { header, monitored, appendix }) {
				writer.write(part);
				writer.write(System.lineSeparator());
			}
		} catch (IOException e) {
			AppLog.error(String.valueOf(e.getMessage()), e);
		}
	}
}
