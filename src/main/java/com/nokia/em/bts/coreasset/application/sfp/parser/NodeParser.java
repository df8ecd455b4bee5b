package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses the SFP data that the base station sends while it monitors its SFPs.
 */
public interface NodeParser {

	/**
	 * Applies the data document held as the node's text to the entries known so far.
	 * 
	 * @param source
	 *            node whose text content is the data document
	 * @param result
	 *            the entries known before this data
	 * @return the entries after this data
	 */
	List<EntryPair> parse(Node source, List<EntryPair> result);

	/**
	 * Returns the text up to its last suffix: the id of the SFP that a link id names.
	 */
	String trimSuffix(String source);
}
