/*
 * Holds one category's measurement link on an SFP, with four fixed FieldValue slots, an id, a
 * category, a description and a list of histogram segments. Through the Connection interface, the
 * first slot serves as the current value, the second and third supply the min and max texts, and
 * the unit comes from the first slot only.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A measurement link of one category on an SFP, as parsed: its current value (first measurement), the lowest
 * and highest values measured (second and third), their average (fourth), a description and the histogram of
 * its samples.
 */
public class Cable implements Connection {

	/**
	 * The id starts as "" and the category as EMPTY, so neither getter returns null before its
	 * setter is called; the description stays null until set.
	 */
	private String id = "";
	private Category category = Category.EMPTY;
	private String description;
	/**
	 * The slots are final and their setters change them in place, so the FieldValue a getter
	 * returns is the live object.
	 */
	private final FieldValue firstMeasurement = new FieldValue();
	private final FieldValue secondMeasurement = new FieldValue();
	private final FieldValue thirdMeasurement = new FieldValue();
	private final FieldValue fourthMeasurement = new FieldValue();
	private final List<Attribute> segments = new ArrayList<>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the first slot itself, not a copy.
	 */
	@Override
	public FieldValue getFieldValue() {
		return firstMeasurement;
	}

	@Override
	public String getMinText() {
		return secondMeasurement.getText();
	}

	@Override
	public String getMaxText() {
		return thirdMeasurement.getText();
	}

	@Override
	public String getSuffix() {
		// A null unit becomes "", which matches the Connection contract.
		return firstMeasurement.getUnit() == null ? "" : firstMeasurement.getUnit();
	}

	public FieldValue getFirstMeasurement() {
		return firstMeasurement;
	}

	/**
	 * Each has* method only compares the slot's getValue or getUnit with null.
	 */
	public boolean hasFirstMeasurementValue() {
		return firstMeasurement.getValue() != null;
	}

	public void setFirstMeasurementValue(String value) {
		firstMeasurement.setValue(value);
	}

	public boolean hasFirstMeasurementUnit() {
		return firstMeasurement.getUnit() != null;
	}

	public void setFirstMeasurementUnit(String unit) {
		firstMeasurement.setUnit(unit);
	}

	public FieldValue getSecondMeasurement() {
		return secondMeasurement;
	}

	public boolean hasSecondMeasurementValue() {
		return secondMeasurement.getValue() != null;
	}

	public void setSecondMeasurementValue(String value) {
		secondMeasurement.setValue(value);
	}

	public boolean hasSecondMeasurementUnit() {
		return secondMeasurement.getUnit() != null;
	}

	public void setSecondMeasurementUnit(String unit) {
		secondMeasurement.setUnit(unit);
	}

	public FieldValue getThirdMeasurement() {
		return thirdMeasurement;
	}

	public boolean hasThirdMeasurementValue() {
		return thirdMeasurement.getValue() != null;
	}

	public void setThirdMeasurementValue(String value) {
		thirdMeasurement.setValue(value);
	}

	public boolean hasThirdMeasurementUnit() {
		return thirdMeasurement.getUnit() != null;
	}

	public void setThirdMeasurementUnit(String unit) {
		thirdMeasurement.setUnit(unit);
	}

	/**
	 * The fourth slot is not reachable through Connection.
	 */
	public FieldValue getFourthMeasurement() {
		return fourthMeasurement;
	}

	public boolean hasFourthMeasurementValue() {
		return fourthMeasurement.getValue() != null;
	}

	public void setFourthMeasurementValue(String value) {
		fourthMeasurement.setValue(value);
	}

	public boolean hasFourthMeasurementUnit() {
		return fourthMeasurement.getUnit() != null;
	}

	public void setFourthMeasurementUnit(String unit) {
		fourthMeasurement.setUnit(unit);
	}

	public List<Attribute> getSegments() {
		// The list is copied, so changing it leaves the segments untouched, but the Attribute
		// objects are shared.
		return new ArrayList<>(segments);
	}

	public void addSegment(Attribute segment) {
		// Keeps insertion order and accepts duplicates.
		segments.add(segment);
	}

	public void clearSegments() {
		segments.clear();
	}
}
