package com.nokia.em.bts.coreasset.application.sfp.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.nokia.em.bts.coreasset.application.sfp.ReportTextFormatter;
import com.nokia.em.bts.coreasset.application.sfp.TableFormatter;
import com.nokia.em.bts.coreasset.application.sfp.model.ReportSelection;
import com.nokia.em.bts.coreasset.application.sfp.parser.Attribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.Cable;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Connection;
import com.nokia.em.bts.coreasset.application.sfp.parser.Endpoint;
import com.nokia.em.bts.coreasset.application.sfp.parser.EntryPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.Identifiable;
import com.nokia.em.bts.coreasset.application.sfp.parser.Property;
import com.nokia.em.bts.coreasset.application.util.TextFormat;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Builds the parts of the SFP report: the header, the monitored data and the appendix.
 */
public class ReportFormatter {

	private static final String NL = System.lineSeparator();

	private final TableFormatter tableFormatter;
	private final ReportSelection selection;
	private final BtsConfiguration configuration;
	private final boolean includeDeleted;
	/**
	 * The list and both counters add up across all formatMonitoredData calls on this instance;
	 * formatAppendix reports those totals.
	 */
	private final List<String> removed = new ArrayList<>();
	private int shown;
	private int reported;

	/**
	 * Constructor.
	 * 
	 * @param tableFormatter
	 *            formatter of the texts and tables
	 * @param selection
	 *            what the report shows
	 * @param configuration
	 *            configuration of the base station, may be null
	 * @param includeDeleted
	 *            whether the ports that the base station removed during monitoring are shown too
	 */
	public ReportFormatter(TableFormatter tableFormatter, ReportSelection selection, BtsConfiguration configuration,
			boolean includeDeleted) {
		this.tableFormatter = tableFormatter;
		this.selection = selection;
		this.configuration = configuration;
		this.includeDeleted = includeDeleted;
	}

	/** The module and version of the base station and the time of the report. */
	public String formatHeader(String moduleName) {
		List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "Module", text(moduleName) });
		rows.add(new String[] { "Version", configuration == null ? "" : text(configuration.getVersion()) });
		// The time the header is built, not the time the data was taken.
		rows.add(new String[] { "Created", TextFormat.format(new Date()) });
		return tableFormatter.format(rows);
	}

	/**
	 * The monitored data: each port in the order of its key with the properties of its link, and for each of its
	 * two SFPs its fields, the parsed and the detail table of its measurements and the histograms of its samples;
	 * then the objects of the base station's report with their parameters.
	 * 
	 * @param entries
	 *            the ports by key
	 * @param reportNodes
	 *            the objects of the base station's report
	 */
	public String formatMonitoredData(Map<String, EntryPair> entries, List<RamlNode> reportNodes) {
		StringBuilder out = new StringBuilder();
		// The TreeMap copy sorts by key without changing the caller's map; a null key throws.
		for (EntryPair entry : new TreeMap<>(entries).values()) {
			// A port without an id is named by the ids of its two ends.
			String name = entry.getId().isEmpty() ? entry.getKey() : entry.getId();
			// Hidden removed ports are still named in the appendix.
			if (entry.isDeleted() && !includeDeleted) {
				removed.add(name);
				continue;
			}
			shown++;
			out.append(name).append(NL);
			out.append(propertyTable(entry));
			// The ends always come first, then second.
			for (Identifiable node : new Identifiable[] { entry.getFirstNode(), entry.getSecondNode() }) {
				out.append(NL).append(node.getId()).append(NL);
				// Only an Endpoint has the field table; any other Identifiable gets just the
				// measurement tables.
				if (node instanceof Endpoint) {
					out.append(fieldTable((Endpoint) node));
				}
				out.append(tableFormatter.format(new ParsedTableModel(node, selection.getDiagnosticsCategories())));
				out.append(tableFormatter.format(new DetailTableModel(node, selection.getDiagnosticsCategories())));
				out.append(histogramTable(node));
			}
			out.append(NL);
		}
		// Report objects are always listed and counted, whatever their removal state.
		for (RamlNode node : reportNodes) {
			reported++;
			List<String[]> rows = new ArrayList<>();
			for (com.nokia.em.poseidon.frameworks.raml.Attribute parameter : node.getAttributes()) {
				rows.add(new String[] { text(parameter.getName()), text(parameter.getValue()) });
			}
			out.append(text(node.getName())).append(NL).append(tableFormatter.format(rows)).append(NL);
		}
		return out.toString();
	}

	/** The number of ports shown, the ports removed during monitoring and the number of reported objects. */
	public String formatAppendix() {
		List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "Ports", String.valueOf(shown) });
		rows.add(new String[] { "Removed", String.join(", ", removed) });
		rows.add(new String[] { "Objects", String.valueOf(reported) });
		return tableFormatter.format(rows);
	}

	private String propertyTable(EntryPair entry) {
		List<String[]> rows = new ArrayList<>();
		for (Property property : selection.getLinkProperties()) {
			addRow(rows, property, entry.getValue(property), entry.getUnit(property));
		}
		return tableFormatter.format(rows);
	}

	private String fieldTable(Endpoint node) {
		List<String[]> rows = new ArrayList<>();
		for (FieldName field : selection.getFields()) {
			addRow(rows, field, node.getValue(field), node.getUnit(field));
		}
		return tableFormatter.format(rows);
	}

	/**
	 * Only values that are present make a row, so an absent property leaves no empty line.
	 */
	private void addRow(List<String[]> rows, Enum<?> name, Optional<String> value, Optional<String> unit) {
		if (value.isPresent()) {
			rows.add(new String[] { ReportTextFormatter.format(name),
					tableFormatter.format(value.get(), unit.orElse(null)) });
		}
	}

	/** For each measurement with samples: its label and the number of samples in each bucket. */
	private String histogramTable(Identifiable node) {
		List<String[]> rows = new ArrayList<>();
		for (Category category : selection.getDiagnosticsCategories()) {
			Connection connection = node.getItems().get(category);
			// Measurements that are not cables, or that have no samples, get no histogram row.
			if (!(connection instanceof Cable) || ((Cable) connection).getSegments().isEmpty()) {
				continue;
			}
			// EnumMap lists the buckets in declaration order and leaves out empty buckets.
			// Segments in buckets A, A, B give "A 2" and "B 1".
			Map<Attribute.Bucket, Integer> counts = new EnumMap<>(Attribute.Bucket.class);
			for (Attribute segment : ((Cable) connection).getSegments()) {
				counts.merge(segment.getBucket(), 1, Integer::sum);
			}
			List<String> row = new ArrayList<>();
			row.add(ReportTextFormatter.format(category));
			for (Map.Entry<Attribute.Bucket, Integer> count : counts.entrySet()) {
				row.add(ReportTextFormatter.format(count.getKey()) + " " + count.getValue());
			}
			rows.add(row.toArray(new String[row.size()]));
		}
		return tableFormatter.format(rows);
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}
}
