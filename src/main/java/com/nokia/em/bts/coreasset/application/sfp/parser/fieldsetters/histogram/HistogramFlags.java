package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.histogram;

/**
 * Switches of the setters of histogram segments.
 */
public final class HistogramFlags {

	/** When set, the setters count the values they set in ToolBase.counter. */
	public static boolean enabled;

	/**
	 * Only the static switch; no instances.
	 */
	private HistogramFlags() {
	}
}
