/*
 * Turns a bucket name text into the matching Attribute.Bucket constant and stores it on a
 * histogram sink, falling back to EMPTY when no constant name matches; each call also increments
 * ToolBase.counter while HistogramFlags.enabled is set.
 */
package com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.histogram;

import com.nokia.em.bts.coreasset.application.sfp.parser.Attribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.HistogramSink;
import com.nokia.em.bts.coreasset.application.sfp.parser.fieldsetters.FieldSetter;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;

public class HistogramFieldSetter extends FieldSetter {

	@Override
	protected void setValue(HistogramSink histo, String bucket) {
		if (HistogramFlags.enabled) {
			ToolBase.counter++;
		}
		for (Attribute.Bucket bucketItem : Attribute.Bucket.values()) {
			// Only the input is upper-cased, so "empty" matches a constant named EMPTY; a null
			// bucket throws a NullPointerException here.
			if (bucketItem.name().equals(bucket.toUpperCase())) {
				histo.setBucket(bucketItem);
				return;
			}
		}
		// Reached only after the loop finds no matching name.
		histo.setBucket(Attribute.Bucket.EMPTY);
	}
}
