package com.nokia.em.bts.coreasset.application.sfp;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Formats the texts and tables of the SFP report.
 */
public class TableFormatter {

	private static final String COLUMN_GAP = "  ";

	/** The text followed by its suffix (a unit), or "" when there is no text. */
	public String format(String text, String suffix) {
		// Null or empty text gives "" even when a suffix is given. For example, "3.3" with "V"
		// gives "3.3 V".
		if (text == null || text.isEmpty()) {
			return "";
		}
		if (suffix == null || suffix.isEmpty()) {
			return text;
		}
		return text + " " + suffix;
	}

	/** The model as a text table: its column names when it has any, then its rows. */
	public String format(TableModel model) {
		List<String[]> rows = new ArrayList<>();
		String[] names = new String[model.getColumnCount()];
		boolean named = false;
		for (int column = 0; column < names.length; column++) {
			names[column] = model.getColumnName(column);
			// The header row is added only when at least one column name is non-empty.
			named |= !names[column].isEmpty();
		}
		if (named) {
			rows.add(names);
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			String[] cells = new String[names.length];
			for (int column = 0; column < cells.length; column++) {
				// A null cell is written as the text "null".
				cells[column] = String.valueOf(model.getValueAt(row, column));
			}
			rows.add(cells);
		}
		return format(rows);
	}

	/** The rows as a text table, each column as wide as its widest cell; one line per row. */
	public String format(List<String[]> rows) {
		// Rows may differ in length. The widths array grows to the longest row.
		int[] widths = new int[0];
		for (String[] row : rows) {
			if (row.length > widths.length) {
				int[] wider = new int[row.length];
				System.arraycopy(widths, 0, wider, 0, widths.length);
				widths = wider;
			}
			for (int column = 0; column < row.length; column++) {
				widths[column] = Math.max(widths[column], row[column].length());
			}
		}
		StringBuilder table = new StringBuilder();
		for (String[] row : rows) {
			StringBuilder line = new StringBuilder();
			for (int column = 0; column < row.length; column++) {
				if (column > 0) {
					line.append(COLUMN_GAP);
				}
				line.append(row[column]);
				// With widths 3 and 5, the row ["ab","c"] becomes "ab" + 1 space + gap + "c" + 4
				// spaces.
				for (int pad = row[column].length(); pad < widths[column]; pad++) {
					line.append(' ');
				}
			}
			// Trailing blanks are dropped, so the example above ends as "ab   c".
			table.append(line.toString().replaceAll("\\s+$", "")).append(System.lineSeparator());
		}
		return table.toString();
	}
}
