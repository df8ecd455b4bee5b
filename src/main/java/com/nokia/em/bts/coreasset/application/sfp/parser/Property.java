package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * Property of the link of a monitored port.
 */
public enum Property {
	/**
	 * FieldSetter matches these names ignoring case and underscores, so "linkSpeed" sets
	 * LINK_SPEED.
	 */
	LINK_TYPE,
	LINK_SPEED,
	BIT_ERROR_RATE,
	LINE_CODE_VIOLATIONS,
	LINK_CABLE_DELAY
}
