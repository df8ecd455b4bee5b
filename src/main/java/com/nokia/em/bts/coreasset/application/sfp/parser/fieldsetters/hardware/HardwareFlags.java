package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.hardware;

/**
 * Switches of the setters of SFP hardware fields.
 */
public final class HardwareFlags {

	/** When set, the setters count the values they set in ToolBase.counter. */
	public static boolean enabled;

	/**
	 * Only the static switch; no instances.
	 */
	private HardwareFlags() {
	}
}
