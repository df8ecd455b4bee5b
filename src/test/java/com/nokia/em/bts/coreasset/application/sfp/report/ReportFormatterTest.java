/*
 * Builds ProductEntry ports whose two Endpoints each carry a vendor field and a module temperature
 * Cable with value, unit C, lowest and highest, then checks the text ReportFormatter makes from a
 * ReportSelection of fields, diagnostic categories and link properties. A deleted port is left out
 * of the monitored data but listed in the appendix. The second test drives the parsed and detail
 * table models directly under BaseTableModel.flag, a static switch that all models share, so it is
 * reset in finally.
 */
package com.nokia.em.bts.coreasset.application.sfp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.sfp.TableFormatter;
import com.nokia.em.bts.coreasset.application.sfp.model.ReportSelection;
import com.nokia.em.bts.coreasset.application.sfp.parser.Cable;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Endpoint;
import com.nokia.em.bts.coreasset.application.sfp.parser.EntryPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.ProductEntry;
import com.nokia.em.bts.coreasset.application.sfp.parser.Property;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReportFormatterTest {

	/**
	 * The second and third measurement values act as the lowest and highest temperature, in that
	 * order, in the expected parsed row.
	 */
	private static Endpoint sfp(String id, String vendor, String temperature, String min, String max) {
		Endpoint sfp = new Endpoint();
		sfp.setId(id);
		sfp.put(FieldName.VENDOR, vendor);
		Cable cable = new Cable();
		cable.setCategory(Category.MODULE_TEMPERATURE);
		cable.setFirstMeasurementValue(temperature);
		cable.setFirstMeasurementUnit("C");
		cable.setSecondMeasurementValue(min);
		cable.setThirdMeasurementValue(max);
		sfp.setConnection(Category.MODULE_TEMPERATURE, cable);
		return sfp;
	}

	private static ProductEntry port(String id, Endpoint first, Endpoint second) {
		ProductEntry port = new ProductEntry();
		port.setId(id);
		port.setFirstNode(first);
		port.setSecondNode(second);
		return port;
	}

	/** Each shown port gives its link properties, and for each SFP its fields, parsed and detail rows. */
	@Test
	public void tablesFromEntriesAndCategories() {
		ProductEntry shown = port("PORT-1", sfp("SFP-1", "OPTICS-A", "41.5", "40", "43"), sfp("SFP-2", "OPTICS-B", "38", "37", "39"));
		shown.setValue(Property.LINK_CABLE_DELAY, "12");
		shown.setUnit(Property.LINK_CABLE_DELAY, "ns");
		// This port is marked deleted and has an empty second endpoint; its vendor OPTICS-C must
		// not show in the data.
		ProductEntry removed = port("PORT-2", sfp("SFP-3", "OPTICS-C", "30", "30", "30"), new Endpoint());
		removed.setDeleted(true);
		Map<String, EntryPair> entries = new HashMap<>();
		// Entries are keyed by getKey, as formatMonitoredData takes them.
		entries.put(shown.getKey(), shown);
		entries.put(removed.getKey(), removed);

		ReportSelection selection = new ReportSelection();
		selection.setFields(Arrays.asList(FieldName.VENDOR, FieldName.SERIAL_NUMBER));
		// No cable carries transmit power, yet the selected category still gives a row that holds
		// only its label.
		selection.setDiagnosticsCategories(Arrays.asList(Category.MODULE_TEMPERATURE, Category.TRANSCEIVER_TX_POWER));
		selection.setLinkProperties(Collections.singletonList(Property.LINK_CABLE_DELAY));
		ReportFormatter formatter = new ReportFormatter(new TableFormatter(), selection, null, false);

		// Runs of spaces are collapsed so that column padding does not matter; for example,
		// "Vendor    OPTICS-A" becomes "Vendor OPTICS-A".
		String data = formatter.formatMonitoredData(entries, Collections.emptyList()).replaceAll("[ ]+", " ");
		List<String> lines = Arrays.asList(data.split(System.lineSeparator()));
		assertEquals("PORT-1", lines.get(0));
		assertTrue(lines.contains("Link cable delay 12 ns"));
		assertTrue(lines.contains("Vendor OPTICS-A"));
		// parsed row: label, value, formatted value, lowest, highest; detail row: label, temperature, formatted
		assertTrue(lines.contains("Module temperature 41.5 C 41.50 C 40 C 43 C"));
		// SFP-2's temperature "38" appears as 38.0 and as the two-decimal formatted 38.00 C.
		assertTrue(lines.contains("Module temperature 38.0 38.00 C"));
		assertTrue(lines.contains("Transceiver tx power"));
		assertTrue(!data.contains("OPTICS-C"));
		// The deleted port appears only in the appendix.
		assertTrue(formatter.formatAppendix().contains("PORT-2"));
	}

	/** With the flag set, an empty category list gives the parsed and detail tables no rows. */
	@Test
	public void flaggedTablesWithoutCategories() {
		Endpoint sfp = sfp("SFP-1", "OPTICS-A", "41.5", "40", "43");
		// The flag is static and shared by every table model, so it is always set back in finally,
		// or later tests would see it.
		BaseTableModel.flag = true;
		try {
			assertEquals(0, new ParsedTableModel(sfp, Collections.emptyList()).getRowCount());
			assertEquals(0, new DetailTableModel(sfp, Collections.emptyList()).getRowCount());
		} finally {
			BaseTableModel.flag = false;
		}
	}
}
