/*
 * Checks that SfpNodeParser.parse, given a DOM element whose text is not a data document, returns
 * the entries it was handed with the known entry still in place.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class SfpNodeParserTest {

	/** Data that does not parse leaves the entries known before it. */
	@Test
	public void unreadableDataKeepsKnownEntries() throws Exception {
		Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("data");
		node.setTextContent("no data document");
		ProductEntry known = new ProductEntry();
		known.setId("PORT-1");
		// The list is a mutable ArrayList so parse could add to it, and the equality check against
		// a single-element list shows nothing was added or removed.
		List<EntryPair> entries = new ArrayList<>(Collections.singletonList(known));

		assertEquals(Collections.singletonList(known), new SfpNodeParser().parse(node, entries));
	}
}
