package com.nokia.em.bts.coreasset.application.sfp.report;

import java.util.Optional;

/**
 * One data entry of a report: a field name, a label, an optional suffix and a flag. The text form is the label,
 * followed by the suffix when one is present.
 */
public class ReportEntry implements Comparable<ReportEntry> {

	private String name;
	private String label;
	private Optional<String> suffix;
	private boolean flagged;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            field name
	 * @param label
	 *            the label
	 * @param suffix
	 *            optional suffix text, may be null
	 * @param flagged
	 *            flag of the entry
	 */
	public ReportEntry(String name, String label, String suffix, boolean flagged) {
		this.name = name;
		this.label = label;
		this.suffix = Optional.ofNullable(suffix);
		this.flagged = flagged;
	}

	@Override
	public String toString() {
		if (suffix.isPresent()) {
			return label + SEPARATOR + suffix.orElse("");
		}
		return label;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getSuffix() {
		return suffix.orElse("");
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public int compareTo(ReportEntry other) {
		return this.toString().compareTo(other.toString());
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 11;
				break;
			case 2:
				key = 121;
				break;
			case 3:
				key = 34;
				break;
			default:
				key = 95;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String SEPARATOR;

	static {
		SEPARATOR = decode("");
	}

}
