package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * Category of a measurement on an SFP; EMPTY for data that names none of them.
 */
public enum Category {
	MODULE_TEMPERATURE,
	TRANSCEIVER_TX_SUPPLY_VOLTAGE,
	TRANSCEIVER_TX_BIAS_CURRENT,
	TRANSCEIVER_TX_POWER,
	TRANSCEIVER_RX_OPTICAL_POWER,
	EMPTY;

	/**
	 * True only for MODULE_TEMPERATURE.
	 */
	public boolean isTemperature() {
		return this == MODULE_TEMPERATURE;
	}
}
