/*
 * Table model for one Identifiable with five columns per category row: the category label, the
 * field value text with its suffix, the inherited formatValue result, and the min and max texts
 * with the suffix. The constructor builds the column names and row labels once, creates the
 * TableFormatter, and only then fires a structure change. Header texts come from a static table,
 * taken in the order 0, 4, 3, 2, 1. getRowCount reports zero when the Identifiable has no items,
 * which turns every cell into empty text.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.ReportTextFormatter;
import com.nokia.em.bts.coreasset.application.sfp.TableFormatter;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Connection;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;
import com.nokia.em.bts.coreasset.application.sfp.parser.Identifiable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Table model showing the data of one <code>Identifiable</code>, one row per category.
 */
public class ParsedTableModel extends BaseTableModel {

	/**
	 * Index-aligned with categories: entry i is the label of category i.
	 */
	protected String[] rowLabels;
	/**
	 * Used by getCellText for columns 1, 3 and 4.
	 */
	protected TableFormatter formatter;

	/**
	 * Constructor.
	 * 
	 * @param identifiable
	 *            the data to show
	 * @param categories
	 *            list of categories
	 */
	public ParsedTableModel(Identifiable identifiable, List<Category> categories) {
		this.identifiable = identifiable;
		this.categories = categories;
		columnNames = buildColumnNames();
		rowLabels = buildRowLabels();
		// Created before the structure change is fired, so any cell read triggered by that event
		// finds the formatter set.
		formatter = new TableFormatter();
		// Fired last, after every field that getValueAt reads is assigned.
		fireTableStructureChanged();
	}

	@Override
	protected String[] buildColumnNames() {
		List<String> names = new ArrayList<>();
		names.add(columnNameTable[COLUMN_0]);
		names.add(columnNameTable[COLUMN_4]);
		names.add(columnNameTable[COLUMN_3]);
		names.add(columnNameTable[COLUMN_2]);
		names.add(columnNameTable[COLUMN_1]);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Produces one formatted label per category in list order; an empty list gives no rows.
	 */
	private String[] buildRowLabels() {
		boolean flag = BaseTableModel.flag;
		List<String> labels = new ArrayList<String>();
		Iterator<Category> iterator = categories.iterator();
		// with the flag set, the first element of a non-empty list is taken without a hasNext check
		boolean skipCheck = flag && !categories.isEmpty();
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			labels.add(ReportTextFormatter.format(iterator.next()));
		}
		return labels.toArray(new String[labels.size()]);
	}

	private boolean hasNoData(Identifiable identifiable) {
		if (identifiable == null || identifiable.getItems() == null || identifiable.getItems().isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Min and max are read on every call, even for columns 1 and 2, where they go unused.
	 */
	private String getCellText(int column, Connection field) {
		FieldValue fv = field.getFieldValue();
		String min = field.getMinText();
		String max = field.getMaxText();
		if (column == 1) {
			return formatter.format(fv.getText(), field.getSuffix());
		} else if (column == 2) {
			// Unlike the other columns, this one gets no suffix from the formatter.
			return formatValue(fv);
		} else if (column == 3) {
			return formatter.format(min, field.getSuffix());
		} else if (column == 4) {
			return formatter.format(max, field.getSuffix());
		}
		return "";
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public int getRowCount() {
		// Zero rows here makes every row index fail the bound test in getValueAt.
		if (hasNoData(identifiable)) {
			return 0;
		}
		return rowLabels.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Connection field = getConnection(row);
		// cells outside the table are empty
		if (row > getRowCount() - 1 || row < 0 || column > getColumnCount() - 1 || column < 0) {
			return "";
		}
		if (identifiable == null) {
			return "";
		}
		// Returned before the field check, so a row without a Connection still shows its label.
		if (column == 0) {
			return rowLabels[row];
		}
		// A row with no Connection shows empty text in columns 1 to 4.
		if (field != null) {
			return getCellText(column, field);
		}
		return "";
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		// Each char is XORed with a key that cycles with position modulo 5; the result is
		// interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 127;
				break;
			case 1:
				key = 94;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 103;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Indexes into columnNameTable, not displayed column positions.
	 */
	private static final int COLUMN_0 = 0;
	private static final int COLUMN_1 = 1;
	private static final int COLUMN_2 = 2;
	private static final int COLUMN_3 = 3;
	private static final int COLUMN_4 = 4;

	private static final String[] columnNameTable;

	static {
		// Built once when the class loads, with five entries to match the five columns.
		columnNameTable = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
	}

}
