/*
 * Defines a tool with no confirmation step whose name, title and description come from a table of
 * decoded strings. Each call to createSingleTool supplies a new Set802XParamSingle to do the work.
 */
package com.nokia.em.bts.coreasset.application.tools;

public class Set802XParamImpl extends SimpleResultToolImpl {
	private static final String[] TEXTS = { decode(""), decode(""), decode("") };

	public Set802XParamImpl(String outputRoot) {
		super(outputRoot);
	}

	@Override
	public String getToolName() {
		return TEXTS[2];
	}

	@Override
	public String getTitle() {
		return TEXTS[1];
	}

	@Override
	protected String getDescription() {
		return TEXTS[0];
	}

	@Override
	protected boolean requiresConfirmation() {
		return false;
	}

	@Override
	protected ToolBase createSingleTool() {
		return new Set802XParamSingle();
	}

	/**
	 * Reverses the XOR obfuscation of the string constants.
	 */
	private static String decode(String encoded) {
		// Each character is XORed with one of five keys chosen by its index modulo 5, so index 7
		// takes the key for remainder 2. The result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 12;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 98;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 59;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
