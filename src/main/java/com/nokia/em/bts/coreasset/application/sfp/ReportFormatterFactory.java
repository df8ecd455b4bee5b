package com.nokia.em.bts.coreasset.application.sfp;

/**
 * Creates the writer of the SFP report.
 */
public final class ReportFormatterFactory {

	private ReportFormatterFactory() {
	}

	/**
	 * Returns a new formatter on each call.
	 */
	public static ReportTextFormatter create() {
		return new ReportTextFormatter();
	}
}
