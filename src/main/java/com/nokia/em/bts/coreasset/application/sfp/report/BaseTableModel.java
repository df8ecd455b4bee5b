package com.nokia.em.bts.coreasset.application.sfp.report;

import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Connection;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldValue;
import com.nokia.em.bts.coreasset.application.sfp.parser.Identifiable;

/**
 * Base of the report's table models: the measurements of one object, one row per category.
 */
public abstract class BaseTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/** With the flag set, the row labels are built taking the first category, if there is one, without a check. */
	public static boolean flag;

	protected Identifiable identifiable;
	/**
	 * Gives the row order; row i shows categories[i].
	 */
	protected List<Category> categories;
	protected String[] columnNames;

	protected abstract String[] buildColumnNames();

	/** The category of the row, or null for a row outside the table. */
	protected Category getCategory(int row) {
		// A null list or a row outside it gives null instead of throwing.
		if (categories == null || row < 0 || row >= categories.size()) {
			return null;
		}
		return categories.get(row);
	}

	/** The measurement of the row's category, or null when the object has none. */
	protected Connection getConnection(int row) {
		Category category = getCategory(row);
		// A missing object or map, or a category it lacks, gives null.
		if (category == null || identifiable == null || identifiable.getItems() == null) {
			return null;
		}
		return identifiable.getItems().get(category);
	}

	/** The value with its unit, a number given with two decimals; "" when there is no value. */
	protected String formatValue(FieldValue fv) {
		if (fv == null || fv.getValue() == null) {
			return "";
		}
		String value;
		try {
			// Locale.ROOT always uses "." as the decimal point. "-2.1" gives "-2.10" and "1e-3"
			// gives "0.00"; non-numeric text is kept as it is.
			value = String.format(Locale.ROOT, "%.2f", Double.parseDouble(fv.getValue()));
		} catch (NumberFormatException e) {
			value = fv.getValue();
		}
		// The unit follows after one space, as in "-2.10 dBm".
		return fv.getUnit() == null ? value : value + " " + fv.getUnit();
	}
}
