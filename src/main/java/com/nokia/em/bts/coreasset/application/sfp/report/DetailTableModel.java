/*
 * Detail table model for one Identifiable with one row per category: column 0 shows the category's
 * formatted label, column 1 shows the field text formatted with the category's temperature flag,
 * and column 2 shows the inherited formatValue result. Column names and row labels are built once
 * in the constructor and are not rebuilt if the category list changes later. getRowCount reports
 * zero whenever the Identifiable has no items, which makes getValueAt return empty text for every
 * cell.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import com.nokia.em.bts.coreasset.application.sfp.ReportTextFormatter;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Connection;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;
import com.nokia.em.bts.coreasset.application.sfp.parser.Identifiable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DetailTableModel extends BaseTableModel {

	private String[] rowLabels;

	/**
	 * Constructor.
	 * 
	 * @param identifiable
	 *            data of all categories
	 * @param categories
	 *            list of categories
	 */
	public DetailTableModel(Identifiable identifiable, List<Category> categories) {
		// Both fields must be set before the build calls below, because buildRowLabels iterates
		// categories; a null category list throws at that point.
		this.identifiable = identifiable;
		this.categories = categories;
		columnNames = buildColumnNames();
		rowLabels = buildRowLabels();
	}

	/**
	 * Returns one label per category in list order, index-aligned with the rows; an empty list
	 * gives an empty array.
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
		// With no items the row count is zero, even though rowLabels may hold labels.
		if (hasNoData(identifiable)) {
			return 0;
		}
		return rowLabels.length;
	}

	private boolean hasNoData(Identifiable identifiable) {
		if (identifiable == null || identifiable.getItems() == null || identifiable.getItems().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Category category = getCategory(row);
		Connection field = getConnection(row);
		// cells outside the table are empty
		if (row > getRowCount() - 1 || row < 0 || column > getColumnCount() - 1 || column < 0) {
			return "";
		}
		if (identifiable == null) {
			return "";
		}
		// The label is returned before the field check, so a row without a Connection still shows
		// its category label.
		if (column == 0) {
			return rowLabels[row];
		}
		if (field != null) {
			return getCellText(column, field, category);
		}
		return "";
	}

	/**
	 * Handles only columns 1 and 2; getValueAt never passes column 0, and any other column yields
	 * empty text.
	 */
	private String getCellText(int column, Connection field, Category category) {
		FieldValue fv = field.getFieldValue();
		if (column == 1) {
			return ReportTextFormatter.format(category.isTemperature(), fv.getText());
		} else if (column == 2) {
			return formatValue(fv);
		}
		return "";
	}

	@Override
	protected String[] buildColumnNames() {
		List<String> names = new ArrayList<>();
		names.add(columnNameTable[COLUMN_1]);
		names.add(columnNameTable[COLUMN_2]);
		names.add(columnNameTable[COLUMN_0]);
		return names.toArray(new String[names.size()]);
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		// XORs each char with a key picked by its position modulo 5 and returns the interned
		// result; applying the same step twice restores the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 117;
				break;
			case 2:
				key = 4;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 42;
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

	private static final String[] columnNameTable;

	static {
		// Filled once when the class loads, before any instance builds its column names.
		columnNameTable = new String[] { decode(""), decode(""), decode("") };
	}

}
