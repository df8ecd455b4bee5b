package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * The histogram segment of a cable as the parser fills it from the data.
 */
public class HistogramSink extends Attribute {

	/**
	 * Lets the parser fill the bucket inherited from Attribute.
	 */
	public void setBucket(Bucket bucket) {
		this.bucket = bucket;
	}
}
