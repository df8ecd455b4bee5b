package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * One SFP at an end of a monitored port: its fields and its measurements by category.
 */
public class Endpoint implements Identifiable {

	private String id = "";
	private boolean deleted;
	/**
	 * EnumMaps iterate in enum declaration order, so getConnections lists measurements in Category
	 * order.
	 */
	private final Map<FieldName, String> values = new EnumMap<>(FieldName.class);
	private final Map<FieldName, String> units = new EnumMap<>(FieldName.class);
	private final Map<Category, Connection> connections = new EnumMap<>(Category.class);

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Marks the SFP as removed by the base station. */
	public void markDeleted() {
		// Nothing here clears the mark once set.
		deleted = true;
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public Map<Category, Connection> getItems() {
		// The live map: changes made through it change the endpoint. getConnections gives a copy
		// instead.
		return connections;
	}

	public Collection<Connection> getConnections() {
		return new ArrayList<>(connections.values());
	}

	public Connection getConnection(Category category) {
		return connections.get(category);
	}

	public void setConnection(Category category, Connection connection) {
		connections.put(category, connection);
	}

	public void removeConnection(Category category) {
		connections.remove(category);
	}

	public Optional<String> getValue(FieldName field) {
		return Optional.ofNullable(values.get(field));
	}

	public void setValue(FieldName field, String value) {
		store(values, field, value);
	}

	public Optional<String> getUnit(FieldName field) {
		return Optional.ofNullable(units.get(field));
	}

	public void setUnit(FieldName field, String unit) {
		store(units, field, unit);
	}

	/** Sets the field from a text as the data gives it: its value and, when the text has one, its unit. */
	public void put(FieldName field, String text) {
		FieldValue fieldValue = FieldValue.parse(text);
		setValue(field, fieldValue.getValue());
		// A unit already stored stays when the text carries none.
		if (fieldValue.getUnit() != null) {
			setUnit(field, fieldValue.getUnit());
		}
	}

	private static void store(Map<FieldName, String> map, FieldName field, String value) {
		// A null value removes the entry, so a field is either absent or set, never mapped to
		// null.
		if (value == null) {
			map.remove(field);
		} else {
			map.put(field, value);
		}
	}
}
