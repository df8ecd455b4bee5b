package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Map;

/**
 * A monitored object with an id and its measurements by category.
 */
public interface Identifiable {

	/**
	 * The key by which ParserHelper matches parsed SFPs to the ends of entries.
	 */
	String getId();

	/** The measurements of the object by category. */
	Map<Category, Connection> getItems();
}
