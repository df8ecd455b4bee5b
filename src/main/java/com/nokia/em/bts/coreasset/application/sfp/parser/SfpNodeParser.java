/*
 * Parses XML text held in a DOM node's text content with a StAX reader and turns it into entry
 * pairs, standalone endpoints and cable connections. parse builds the reader, and parseEntries
 * walks start elements, choosing one of three handlers by a name attribute. Each handler either
 * applies a delete to what is already collected or reads child fields up to its closing element,
 * then stores the result according to currentAction. The reader, currentId, currentAction and the
 * two endpoint fields are shared state set just before each handler runs, so the handlers only
 * work inside a parse call. Once the stream ends, the entries, the collected nodes and the
 * connections go together to ParserHelper.resolve.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;

public class SfpNodeParser implements NodeParser {

	protected static final String ROOT_ELEMENT;

	private static final String EMPTY_STRING = "";
	
	private static final String TEXT_ELEMENT;

	private static final String EMPTY_VALUE = "";
	
	/**
	 * Lookup table filled once in the static block; the parse methods index into it for element
	 * and attribute names.
	 */
	private static final String[] strings;

	/**
	 * Replaced by each parseStream call and read by every helper below.
	 */
	private XMLStreamReader reader;
	/**
	 * Rebuilt for each entry element in parseEntryFields; copyFields hands these same objects to
	 * the stored entry, and findByEndpoints compares against their ids.
	 */
	private Endpoint leftSide; 
	private Endpoint rightSide;

	private String currentId;
	
	private String currentAction;

	private Logger log = Logger.getLogger(getClass());
	/**
	 * parse replaces this with the caller's list, so new entries land directly in that list.
	 */
	private List<EntryPair> entries = new ArrayList<>();
	/**
	 * Keyed by node id; a second create with the same id replaces the earlier node.
	 */
	private Map<String, Identifiable> nodesById = new HashMap<>();
	/**
	 * Holds only cables whose category is not EMPTY; nothing in this class clears it or nodesById,
	 * so both carry over between parse calls on the same instance.
	 */
	private List<Connection> connections = new ArrayList<>();

	static {
		ROOT_ELEMENT = decrypt("");
		TEXT_ELEMENT = decrypt("");
		String[] encrypted = {
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		String[] decrypted = new String[encrypted.length];
		// Each element is run through decrypt on its own, and strings is assigned only after the
		// whole array is filled.
		for (int idx = 0; idx < encrypted.length; idx++) {
			decrypted[idx] = decrypt(encrypted[idx]);
		}
		strings = decrypted;
	}

	// Decodes an obfuscated literal by XOR-ing each character with a five-value key.
	private static String decrypt(String part) {
		char[] buf = part.toCharArray();
		int j = 0;
		while (j < buf.length) {
			int mask;
			// The mask repeats every five characters, e.g. index 7 uses the mask for 7 % 5 = 2.
			switch (j % 5) {
			case 0 : mask = 47; break;
			case 1 : mask = 37; break;
			case 2 : mask = 15; break;
			case 3 : mask = 76; break;
			default: mask = 17;
			}
			buf[j] ^= mask;
			j++;
		}
		return new String(buf).intern();
	}

	private List<EntryPair> parseStream(InputStream stream) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// With external entities off, the reader does not resolve entity references that point
		// outside the document.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		reader = factory.createXMLStreamReader(stream);

		return parseEntries();
	}

	@Override
	public List<EntryPair> parse(Node source, List<EntryPair> result) {
		try {
			String src = source.getTextContent().trim();
			entries = result;
			return parseStream(new ByteArrayInputStream(src.getBytes()));
		} catch (Exception e) {
			log.error(strings[18], e);
		}
		return result;
	}

	/**
	 * Only start elements whose local name is strings[13] are dispatched; any other name attribute
	 * is ignored. Each branch reads id and action from its own pair of attribute names.
	 */
	private List<EntryPair> parseEntries() throws XMLStreamException {
		while (reader.hasNext()) {
		    if (reader.next() != XMLStreamConstants.START_ELEMENT) { continue; }
			if (strings[13].equals(reader.getLocalName())) {
				String name = reader.getAttributeValue(null, strings[12]);
				if (strings[3].equals(name)) {
					currentId = reader.getAttributeValue(null, strings[9]);
					currentAction = reader.getAttributeValue(null, strings[10]);
					processPort();
					continue;
				}
				if (strings[11].equals(name)) {
					currentId = reader.getAttributeValue(null, strings[5]);
					currentAction = reader.getAttributeValue(null, strings[7]);
					processCable();
					continue;
				}
				if (strings[6].equals(name)) {
					currentId = reader.getAttributeValue(null, strings[8]);
					currentAction = reader.getAttributeValue(null, strings[4]);
					processLink();
					continue;
				}
			}
		}
		// The node map's values are copied into a new list before being passed on.
		ParserHelper.resolve(this, entries, new ArrayList<>(nodesById.values()), connections);
		return entries;
	}

	private void processPort() throws XMLStreamException {
		// Comparing on the constant's side means a missing action attribute is treated as
		// not-delete.
		if (Action.DELETE.toString().equals(currentAction)) {
			deleteCurrent();
		} else {
			parseEntryFields();
		}
	}

	private void processCable() throws XMLStreamException  {
		if (Action.DELETE.toString().equals(currentAction)) {
			removeMatches();
		} else {
			parseNode();
		}
	}

	private void processLink() throws XMLStreamException  {
		if (Action.DELETE.toString().equals(currentAction)) {
			removeReferences();
		} else {
			parseLinkEntry();
		}
	}

	/**
	 * Marks the first entry with currentId as deleted rather than removing it, so a later create
	 * with the same endpoints can revive it in storeEntry.
	 */
	private void deleteCurrent() {
		ProductEntry current = (ProductEntry) findEntry();
		if (current != null) {
			current.setDeleted(true);
		}	    
	}

	/**
	 * getElementText consumes each child up to its own end tag, so the loop resumes at the next
	 * sibling. If the stream ends before the closing strings[29] element, nothing is stored.
	 */
	private void parseEntryFields() throws XMLStreamException {
		ProductEntry entry = new ProductEntry();
		leftSide = new Endpoint();
		rightSide = new Endpoint();
		while (reader.hasNext()) {
			if (reader.next() == XMLStreamConstants.START_ELEMENT) {
				if (EMPTY_STRING.equals(reader.getLocalName())) {
					String name = reader.getAttributeValue(null, strings[28]);
					String fieldValue = reader.getElementText();
					// The two endpoint id fields go to leftSide and rightSide; every other field
					// is set on the entry itself.
					if (strings[27].equals(name)) {
						leftSide.setId(fieldValue);
					} else if (strings[30].equals(name)){
						rightSide.setId(fieldValue);
					} else {
						FieldSetter.setField(entry, name, fieldValue);
					}
					continue;
				}
			}
			if (reader.getEventType() == XMLStreamConstants.END_ELEMENT && strings[29].equals(reader.getLocalName())) {
				storeEntry(entry);
				break;
			}
		}
	}

	/**
	 * Marks every endpoint with currentId, both those inside entries and one registered in
	 * nodesById.
	 */
	private void removeMatches() {
		List<Identifiable> match = findNodes(currentId);
		for (Identifiable identifiable : match) {
			((Endpoint) identifiable).markDeleted();
		}
	}

	private void parseNode() throws XMLStreamException {
		Endpoint node = new Endpoint();
		FieldSetter.setField(node, strings[2], currentId);
		while (reader.hasNext()) {
			if (reader.next() == XMLStreamConstants.START_ELEMENT) {
				if (EMPTY_STRING.equals(reader.getLocalName())) {
					String name = reader.getAttributeValue(null, strings[1]);
					String value = reader.getElementText();
					FieldSetter.setField(node, name, value);
					continue;
				}
			} 
			if (reader.getEventType() == XMLStreamConstants.END_ELEMENT && strings[0].equals(reader.getLocalName())) {
				storeNode(node);
				break;
			}
		}
	}

	/**
	 * Removes, in every category, the connection with currentId from both endpoints of every
	 * entry, deleted entries included.
	 */
	private void removeReferences() {
		for (EntryPair entryPair : entries) {
			Endpoint node1 = (Endpoint) entryPair.getFirstNode();
			Endpoint node2 = (Endpoint) entryPair.getSecondNode();
			for (Category category : Category.values()) {
				Connection connection = node1.getConnection(category);
				if (connection != null && connection.getId().equals(currentId)) {
					node1.removeConnection(category);
				}
				connection = node2.getConnection(category);
				if (connection != null && connection.getId().equals(currentId)) {
					node2.removeConnection(category);
				}
			}
		}
	}

	/**
	 * Nested strings[21] elements whose name attribute is not strings[26] are skipped, but their
	 * children are still read by this loop as ordinary events.
	 */
	private void parseLinkEntry() throws XMLStreamException {
		Cable cable = new Cable();
		FieldSetter.setField(cable, strings[25], currentId);
		while (reader.hasNext()) {
			int type = reader.next();
			if (type == XMLStreamConstants.START_ELEMENT) {
				if (EMPTY_STRING.equals(reader.getLocalName())) {
					String name = reader.getAttributeValue(null, strings[23]);
					String value = reader.getElementText();
					if (strings[24].equals(name)) {
						if (EMPTY_STRING.equals(value)) {
							value = EMPTY_VALUE + value;
						}
					}
					FieldSetter.setField(cable, name, value);
					continue;
				} else if (strings[21].equals(reader.getLocalName())) {
					String name = reader.getAttributeValue(null, strings[20]);
					if (strings[26].equals(name)) {
						parseSegments(cable);
					}
					continue;
				}
			}
			if (reader.getEventType() == XMLStreamConstants.END_ELEMENT && strings[22].equals(reader.getLocalName())) {
				storeLink(cable);
				break;
			}
		}
	}

	/**
	 * Returns the first entry with currentId, deleted or not, or null when there is none.
	 */
	private EntryPair findEntry() {
		for (EntryPair entry : entries) {
			if (entry.getId().equals(currentId)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The ids must match in order: an entry stored with endpoints A then B does not match a new
	 * element naming B then A.
	 */
	private EntryPair findByEndpoints() {
		for (EntryPair entry : entries) {
			String firstId = entry.getFirstNode().getId();
			String secondId = entry.getSecondNode().getId();
			if (firstId.equals(leftSide.getId()) && secondId.equals(rightSide.getId())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Actions other than create and update drop the parsed cable.
	 */
	private void storeLink(Cable cable) {
		if (currentAction.equals(Action.CREATE.toString())) {
			addLink(cable);
		} 
		if (currentAction.equals(Action.UPDATE.toString())){
			updateLink(cable);
		}
	}

    public void addLink(Cable cable) {
        if (cable.getCategory() != Category.EMPTY) {
            connections.add(cable);
        }
	}

	/**
	 * The existing connection is looked up among the endpoints of non-deleted entries, not in the
	 * connections list; with no match the update is ignored. Only values present on the incoming
	 * cable overwrite. Segments are replaced as a whole, and only when the incoming cable has at
	 * least one.
	 */
	public void updateLink(Cable cable) {
		Cable connection = (Cable) findLink(cable.getId());
		if (connection == null) {
			return;
		}
		if (cable.hasSecondMeasurementUnit()) {
			connection.setSecondMeasurementUnit(cable.getSecondMeasurement().getUnit());
		}
		if (cable.hasSecondMeasurementValue()) {
			connection.setSecondMeasurementValue(cable.getSecondMeasurement().getValue());
		}
		if (cable.hasFirstMeasurementUnit()) {
			connection.setFirstMeasurementUnit(cable.getFirstMeasurement().getUnit());
		}
		if (cable.hasFirstMeasurementValue()) {
			connection.setFirstMeasurementValue(cable.getFirstMeasurement().getValue());
		}
		if (cable.getSegments().size() > 0) {
			connection.clearSegments();
			for (Attribute item : cable.getSegments()) {
				connection.addSegment(item);
			}
		}
		if (cable.hasFourthMeasurementUnit()) {
			connection.setFourthMeasurementUnit(cable.getFourthMeasurement().getUnit());
		}
		if (cable.hasFourthMeasurementValue()) {
			connection.setFourthMeasurementValue(cable.getFourthMeasurement().getValue());
		}
		if (cable.hasThirdMeasurementUnit()) {
			connection.setThirdMeasurementUnit(cable.getThirdMeasurement().getUnit());
		}
		if (cable.hasThirdMeasurementValue()) {
			connection.setThirdMeasurementValue(cable.getThirdMeasurement().getValue());
		}
		if (cable.getDescription() != null) {
			connection.setDescription(cable.getDescription());
		}
	}


	/**
	 * The first endpoint's connections are searched before the second's, and the first id match
	 * wins.
	 */
	private Connection findLink(String id) {
		for (EntryPair entry : entries) {
		    if (entry.isDeleted()) { continue; }
			Endpoint ep1 = (Endpoint) entry.getFirstNode();
			Endpoint ep2 = (Endpoint) entry.getSecondNode();
			for (Connection connection : ep1.getConnections()) {
				if (connection.getId().equals(id)) {
					return connection;
				}
			}
			for (Connection connection : ep2.getConnections()) {
				if (connection.getId().equals(id)) {
					return connection;
				}
			}
		}
		return null;
	}

	/**
	 * Copies eleven field values and four bit-rate units from source wherever they are present;
	 * absent values leave the target untouched.
	 */
	private void copyIdentity(Endpoint source, Identifiable target) {
		Endpoint existing = (Endpoint) target;
		Arrays.asList(
				FieldName.COMPLIANCE_CODE,
				FieldName.CONNECTOR_TYPE,
				FieldName.LINK_BIT_RATE,
				FieldName.LOWER_BIT_RATE_LIMIT,
				FieldName.NOMINAL_BIT_RATE,
				FieldName.PART_NUMBER,
				FieldName.REVISION,
				FieldName.RX_POWER_MEASUREMENT, 
				FieldName.SERIAL_NUMBER,
				FieldName.UPPER_BIT_RATE_LIMIT,
				FieldName.VENDOR
				)
			.forEach(field -> {
				source.getValue(field).ifPresent(value -> {
					existing.setValue(field, value);
				});
			});
		Arrays.asList(
				FieldName.LINK_BIT_RATE,
				FieldName.NOMINAL_BIT_RATE,
				FieldName.UPPER_BIT_RATE_LIMIT,
				FieldName.LOWER_BIT_RATE_LIMIT
				)
			.forEach(field -> {
				source.getUnit(field).ifPresent(unit -> {
					existing.setUnit(field, unit);
				});
			});
	}

	/**
	 * A sink exists before the first strings[14] element, so fields that come earlier still have a
	 * target. Each strings[17] end appends the current sink, and the strings[16] end stops the
	 * loop.
	 */
	private void parseSegments(Cable cable) throws XMLStreamException {
		HistogramSink segment = new HistogramSink();
		while (reader.hasNext()) {
			int type = reader.next();
			if  (type == XMLStreamConstants.START_ELEMENT) {
				if (strings[14].equals(reader.getLocalName())) {
					segment = new HistogramSink();
					continue;
				}
				if (EMPTY_STRING.equals(reader.getLocalName())) {
					String name = reader.getAttributeValue(null, strings[15]);
					String value = reader.getElementText();
					FieldSetter.setField(segment, name, value);
					continue;
				}
			}
			if (type == XMLStreamConstants.END_ELEMENT) {
				if (strings[17].equals(reader.getLocalName())) {
					cable.addSegment(segment);
					continue;
				}
				if (strings[16].equals(reader.getLocalName())) {
					break;
				}
			}
		}
	}

	/**
	 * The parsed entry itself is never stored; its fields are copied onto a match found by
	 * endpoint ids. For create, an existing match is revived, otherwise a new entry is appended.
	 * For update, only the link delay is copied, and only when a match exists.
	 */
	private void storeEntry(ProductEntry entry) {
		ProductEntry match = (ProductEntry) findByEndpoints();
		if (currentAction.equals(Action.CREATE.toString())) {
			if (match == null) {
				match = new ProductEntry();
				entries.add(match);
			}
			else {
				match.setDeleted(false);
			}
			copyFields(entry, match);		
		}
		if (null != match) {
		    if(currentAction.equals(Action.UPDATE.toString())) {
		        copyLinkDelay(entry, match);
		    }
		}
	}

	private void copyFields(ProductEntry source, ProductEntry target) {
		FieldSetter.setField(target, strings[31], currentId);
		// A revived entry gets the endpoint objects built for this element, replacing its earlier
		// ones.
		target.setFirstNode(leftSide);
		target.setSecondNode(rightSide);
		copyLinkDelay(source, target);
	}

	private void copyLinkDelay(ProductEntry source, ProductEntry target) {
		// Only present values overwrite, so an update without a delay keeps the stored one.
		Optional<String> delay = source.getValue(Property.LINK_CABLE_DELAY);
		if (delay.isPresent()) {
			target.setValue(Property.LINK_CABLE_DELAY, delay.orElse(EMPTY_VALUE));
		}
		Optional<String> delayUnit = source.getUnit(Property.LINK_CABLE_DELAY);
		if (delayUnit.isPresent()) {
			target.setUnit(Property.LINK_CABLE_DELAY, delayUnit.get());
		}
	}

	/**
	 * Searches entries including deleted ones, then adds the node registered under this id, if
	 * any.
	 */
	private List<Identifiable> findNodes(String id) {
		List<Identifiable> matches = new ArrayList<>();
		for (EntryPair entry : entries) {
			Identifiable node1 = entry.getFirstNode();
			Identifiable node2 = entry.getSecondNode();
			if (node1.getId().equals(id)) {
				matches.add(node1);
			}
			if (node2.getId().equals(id)) {
				matches.add(node2);
			}
						
		}
		if(nodesById.get(id) != null) {
		    matches.add(nodesById.get(id));
		}
		return matches;
	}

	/**
	 * Update copies identity fields onto every endpoint that shares the id, whether inside an
	 * entry or in the map.
	 */
	private void storeNode(Endpoint node) {
		if (currentAction.equals(Action.CREATE.toString())) {
			nodesById.put(node.getId(), node);		
		}
		if (currentAction.equals(Action.UPDATE.toString())) {
			for (Identifiable existing : findNodes(node.getId())) {
				copyIdentity(node, existing);
			}
		}
		
	}

	@Override
	public String trimSuffix(String source) {
		return source.substring(0, source.lastIndexOf(strings[19]));
	}

}
