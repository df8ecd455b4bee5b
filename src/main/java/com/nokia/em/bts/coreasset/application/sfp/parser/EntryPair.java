package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Optional;

/**
 * One monitored port: the pair of SFPs at its two ends and the properties of the link between them.
 */
public interface EntryPair {

	/**
	 * Unique identifier of the port; ProductEntry starts it as "" and the report then names the
	 * port by getKey.
	 */
	String getId();

	/** Identifies the entry by its two ends. */
	String getKey();

	Identifiable getFirstNode();

	Identifiable getSecondNode();

	/** True when the base station removed the entry during monitoring. */
	boolean isDeleted();

	/**
	 * Empty when the data gave no value for the property; the unit is looked up on its own.
	 */
	Optional<String> getValue(Property property);

	Optional<String> getUnit(Property property);
}
