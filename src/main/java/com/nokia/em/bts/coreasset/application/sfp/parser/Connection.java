package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A measurement of one category on an SFP, as the base station reports it during monitoring.
 */
public interface Connection {

	String getId();

	/**
	 * EMPTY when the data names no category.
	 */
	Category getCategory();

	/** The current value. */
	FieldValue getFieldValue();

	/** Text of the lowest value measured. */
	String getMinText();

	/** Text of the highest value measured. */
	String getMaxText();

	/** Unit of the values, or "" when they have none. */
	String getSuffix();
}
