/*
 * Stores one bit-rate text as both the lower and the upper bit-rate limit of an endpoint, so a
 * single reported rate becomes a range whose bounds are equal; when HardwareFlags.enabled is set,
 * each call also increments the shared ToolBase.counter.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.hardware;

import com.nokia.em.bts.coreasset.application.sfp.parser.Endpoint;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;

/**
 * Field setter for bit rate field.
 */
public class BitRateFieldSetter extends FieldSetter {

	@Override
	protected void setValue(Endpoint endpoint, String bitRate) {
		boolean enabled = HardwareFlags.enabled;
		// Both puts receive the same string unchanged, so no parsing or range check happens here.
		endpoint.put(FieldName.LOWER_BIT_RATE_LIMIT, bitRate);
		endpoint.put(FieldName.UPPER_BIT_RATE_LIMIT, bitRate);
		if (enabled) {
			ToolBase.counter++;
		}
	}
}
