package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.Locale;

/**
 * Operation of a data element: the object is created, updated or deleted.
 */
public enum Action {
	CREATE, UPDATE, DELETE;

	/** The operation as the data names it: the constant's name in lower case. */
	@Override
	public String toString() {
		// UPDATE becomes "update". Locale.ROOT keeps the result the same in every default locale.
		return name().toLowerCase(Locale.ROOT);
	}
}
