/*
 * Exposes four public string constants built at class initialisation by passing literals through
 * decode. The charList constant splits one such string into one-character pieces.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.util.Arrays;
import java.util.List;

public class ConfigValues {
	
	public static final String label = decode("");
	
	public static final String code = decode("");
	
	public static final String message = decode("");
	/**
	 * Arrays.asList gives a fixed-size list: set works, but add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> charList = Arrays.asList(decode("").split(""));

	// Reverses the XOR masking applied to the string constants of this class.
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			// Keys repeat with period five, so index 7 uses 7 % 5 = 2 and key 106; XOR with the
			// same key twice restores a char, so this routine is its own inverse.
			switch (i % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
