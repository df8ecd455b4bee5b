/*
 * Holds one parsed port: its id, a removed flag, the two Endpoint ends, and its link property
 * values and units in two EnumMaps keyed by Property. ParserHelper.resolve can replace either end
 * with the parsed SFP of the same id. Getters wrap a missing property in Optional.empty.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * A monitored port as parsed: its id, its two SFPs and the properties of its link.
 */
public class ProductEntry implements EntryPair {

	/**
	 * Starts as "" rather than null, so ReportFormatter can test isEmpty() and fall back to the
	 * key.
	 */
	private String id = "";
	private boolean deleted;
	/**
	 * Both ends start as fresh Endpoints, so getKey and resolve never meet a null end.
	 */
	private Endpoint firstNode = new Endpoint();
	private Endpoint secondNode = new Endpoint();
	private final Map<Property, String> values = new EnumMap<>(Property.class);
	private final Map<Property, String> units = new EnumMap<>(Property.class);

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getKey() {
		// Ends "A" and "B" give "A|B"; the key follows the ends, so it changes when an end is
		// replaced or given a new id.
		return firstNode.getId() + "|" + secondNode.getId();
	}

	@Override
	public Endpoint getFirstNode() {
		return firstNode;
	}

	public void setFirstNode(Endpoint firstNode) {
		this.firstNode = firstNode;
	}

	@Override
	public Endpoint getSecondNode() {
		return secondNode;
	}

	public void setSecondNode(Endpoint secondNode) {
		this.secondNode = secondNode;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public Optional<String> getValue(Property property) {
		return Optional.ofNullable(values.get(property));
	}

	public void setValue(Property property, String value) {
		store(values, property, value);
	}

	@Override
	public Optional<String> getUnit(Property property) {
		return Optional.ofNullable(units.get(property));
	}

	public void setUnit(Property property, String unit) {
		store(units, property, unit);
	}

	private static void store(Map<Property, String> map, Property property, String value) {
		// A null clears the property, so a later get returns empty instead of the earlier value.
		if (value == null) {
			map.remove(property);
		} else {
			map.put(property, value);
		}
	}
}
