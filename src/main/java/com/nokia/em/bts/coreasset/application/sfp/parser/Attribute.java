package com.nokia.em.bts.coreasset.application.sfp.parser;

/**
 * A segment of a measurement's histogram: the bucket one sample fell into.
 */
public class Attribute {

	/** Where a sample lies against the thresholds of its measurement; EMPTY when the data names no bucket. */
	public enum Bucket {
		LOW, NORMAL, HIGH, EMPTY
	}

	/**
	 * Stays EMPTY until a bucket is assigned.
	 */
	protected Bucket bucket = Bucket.EMPTY;

	public Bucket getBucket() {
		return bucket;
	}
}
