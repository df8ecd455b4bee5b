/*
 * Picks a set of files under a base path and reads each one line by line into a list of
 * ParamCursor records, one list per file, kept in file order. Without overrides the files come
 * from listing the path and filtering by isScfdFileName; with overrides, or when
 * Converter.alternateFlow is set, they come from a mapping file in the base path matched against
 * the override values. The constructor does all the work: it first fills the files field and then
 * parses it, so getRecords and getNames only return what was already built. Many methods read
 * Converter.alternateFlow, which changes how their loops run.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

import com.nokia.em.poseidon.util.file.FileUtil;

public class ScfdParser {

	private String basePath;
	private Map<String, String> overrides;

	/**
	 * Lookup table filled once by the static block and read by index: 0 is the comment prefix, 1
	 * to 3 drive file name matching, 7 to 9 and 11 are the path pattern, mapping file name and
	 * split patterns, 13 is the key allowed a prefix match, and the rest are log messages.
	 */
	private static final String[] strings;
	private static final String spareText;
	private static final String reservedText;

	private Logger logger = Logger.getLogger(getClass());
	/**
	 * One inner list per parsed file, in the same order as files.
	 */
	private List<List<ParamCursor>> records = new ArrayList<List<ParamCursor>>();
	private List<String> names = new ArrayList<String>();
	/**
	 * Filled and sorted by loadFiles, or replaced as a whole by resolveFiles; parseFiles reads it
	 * afterwards.
	 */
	private List<File> files = new ArrayList<File>();

	static {
		// Fourteen slots, matching indices 0 to 13 used across the class.
		String[] table = new String[14];
		String first = null;
		String second = null;
		int index = 0;
		String text = "";
		int step = 13;

		// decodes the obfuscated string table
		decode: while (true) {
			// Each pass XORs every character with a key that cycles through five values by
			// position.
			char[] chars = text.toCharArray();
			int length = chars.length;
			int pos = 0;

			while (pos < length) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 81;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 12;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}

			String decoded = new String(chars).intern();
			text = "";

			// The step counter sets the order: step 13 gives reservedText, step 14 gives
			// spareText, then steps -1 to 11 fill table[0] to table[12], and step 12 fills
			// table[13] and ends the loop.
			switch (step) {
			case 12:
				table[index] = decoded;
				break decode;
			case 13:
				first = decoded;
				step = 14;
				break;
			case 14:
				second = decoded;
				step = -1;
				break;
			default:
				table[index] = decoded;
				index++;
				step++;
				break;
			}
		}

		strings = table;
		reservedText = first;
		spareText = second;
	}

	public ScfdParser(String basePath) {
		this(basePath, null);
	}

	/**
	 * Files must be fixed before parseFiles runs; when overrides are given, only the mapping
	 * resolution chooses them, and otherwise resolveFiles, if the flag calls it, replaces the
	 * listed files.
	 */
	public ScfdParser(String basePath, Map<String, String> overrides) {
		this.basePath = basePath;
		this.overrides = overrides;

		if (overrides == null) {
			loadFiles();
			if (Converter.alternateFlow)
				resolveFiles();
		} else {
			resolveFiles();
		}

		parseFiles();
	}

	/**
	 * Returns the live list, so callers see and can change the parser's own records.
	 */
	public List<List<ParamCursor>> getRecords() {
		return records;
	}

	private void loadFiles() {
		boolean alternate = Converter.alternateFlow;

		List<File> list = new ArrayList<File>();

		try {
			// Every match of the strings[7] pattern is turned into a space before the path is
			// used.
			String path = basePath.replaceAll(strings[7], " ");
			File file = new File(path);

			// A path that is not a directory is the only candidate; if listFiles returns null, the
			// list stays empty.
			if (!file.isDirectory()) {
				list.add(file);
			} else {
				File[] files = file.listFiles();
				if (files != null) {
					list = Arrays.asList(files);
				}
			}

			logger.debug(strings[6] + list.toString());

			boolean checkNext;
			Iterator<File> it = list.iterator();

			if (alternate) {
				checkNext = false;
			} else {
				checkNext = true;
			}

			// With the flag off this is a plain hasNext/next loop that keeps only the names
			// isScfdFileName accepts.
			while (true) {
				if (checkNext) {
					if (!it.hasNext()) {
						// File sorts by pathname, so files are parsed in the same order on every
						// run.
						Collections.sort(files);
						logger.debug(strings[5] + files.toString());
						return;
					}
					checkNext = false;
				} else {
					File next = it.next();

					if (isScfdFileName(next.getName())) {
						files.add(next);
					}
					checkNext = true;
				}
			}
		} catch (Exception ex) {
			// Any error is only logged; files keeps whatever was added before it.
			logger.error(strings[4] + ex);
		}
	}

	/**
	 * Accepts a name only if it starts with strings[2], ends with strings[3] and is not exactly
	 * strings[1]; a null name throws.
	 */
	public static boolean isScfdFileName(String name) {
		if (name.startsWith(strings[2]) && name.endsWith(strings[3])) {
			if (strings[1]
					.equals(name)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Each file adds one list to records, even if it is empty; a null from parseLine is left out
	 * unless the flag is on. An error is logged and stops the remaining files, but lists already
	 * added stay.
	 */
	private void parseFiles() {
		try {
			boolean alternate = Converter.alternateFlow;

			ParamCursor paramCursor = null;

			for (File file : files) {
				BufferedReader br = new BufferedReader(new FileReader(file));
				try {
					String line = null;
					List<ParamCursor> list = new ArrayList<ParamCursor>();

					while ((line = br.readLine()) != null) {
						paramCursor = parseLine(line);
						if (!(paramCursor == null && (!alternate))) {

							list.add(paramCursor);
						}

					}
					records.add(list);
				} finally {
					br.close();
				}
			}

		} catch (Exception ex) {
			logger.error(strings[12], ex);
		}
	}

	private void resolveFiles() {
		// Runs in this order: read the mapping, pick one target per column from the overrides,
		// collect the later targets, sort them, and then build paths under basePath; duplicate
		// names are kept.
		Map<String, List<Mapping>> mapMaps = readMappingFile();
		Map<String, String> matches = buildMatches(mapMaps, overrides);
		List<String> names = matchNames(mapMaps, matches);
		Collections.sort(names);

		files = names.stream().map(n -> {
			return new File(basePath + File.separator + n);
		}).collect(Collectors.toList());
	}

	/**
	 * For each column that has a matched target, adds every mapping target in that column that
	 * sorts after it as a string; with matched "b" and targets "a", "b", "c", only "c" is added.
	 */
	private List<String> matchNames(Map<String, List<Mapping>> mapMaps, Map<String, String> matches) {
		boolean alternate = Converter.alternateFlow;

		List<String> names = new ArrayList<String>();

		boolean checkKey;
		Iterator<String> keyIterator = mapMaps.keySet().iterator();

		if (alternate) {
			checkKey = false;
		} else {
			checkKey = true;
		}

		while (true) {
			if (checkKey) {
				if (!keyIterator.hasNext()) {
					return names;
				}
				checkKey = false;
				continue;
			}

			String column = keyIterator.next();
			List<Mapping> list = mapMaps.get(column);
			String str = matches.get(column);

			if (str == null && (!alternate)) {
				checkKey = true;
				continue;
			}

			boolean checkMapping;
			Iterator<Mapping> mappingIterator = list.iterator();

			if (alternate) {
				checkMapping = false;
			} else {
				checkMapping = true;
			}

			while (true) {
				if (checkMapping) {
					if (!mappingIterator.hasNext()) {
						checkKey = true;
						break;
					}
					checkMapping = false;
					continue;
				}

				Mapping map = mappingIterator.next();
				if (map.getTarget() != null && map.getTarget().compareTo(str) > 0) {
					names.add(map.getTarget());
				}

				checkMapping = true;
			}
		}
	}

	/**
	 * For each column, takes the target of the first mapping whose source equals the override
	 * value, or, for the strings[13] column, whose source is a prefix of it. With value "v2.1" and
	 * sources "v2", "v3" that column maps to the target of "v2"; with the flag on, the search goes
	 * on and the last match wins.
	 */
	private Map<String, String> buildMatches(Map<String, List<Mapping>> mapMaps, Map<String, String> overrides) {
		boolean alternate = Converter.alternateFlow;

		Map<String, String> matches = new HashMap<String, String>();

		boolean checkKey;
		Iterator<String> keyIterator = mapMaps.keySet().iterator();

		if (alternate) {
			checkKey = false;
		} else {
			checkKey = true;
		}

		while (true) {
			if (checkKey) {
				if (!keyIterator.hasNext()) {
					return matches;
				}
				checkKey = false;
				continue;
			}

			String key = keyIterator.next();
			List<Mapping> list = mapMaps.get(key);
			String value = overrides.get(key);

			boolean checkMapping;
			Iterator<Mapping> mappingIterator = list.iterator();

			if (alternate) {
				checkMapping = false;
			} else {
				checkMapping = true;
			}

			while (true) {
				if (checkMapping) {
					if (!mappingIterator.hasNext()) {
						checkKey = true;
						break;
					}
					checkMapping = false;
					continue;
				}

				Mapping map = mappingIterator.next();

				if (value != null && (value.equals(map.getSource())
						|| strings[13].equals(key) && value.startsWith(map.getSource()))) {
					matches.put(key, map.getTarget());
					if (alternate) {
						checkMapping = true;
						continue;
					}
					checkKey = true;
					break;
				}

				checkMapping = true;
			}
		}
	}

	/**
	 * Reads strings[8] in basePath; only lines that split into exactly three tokens, column,
	 * source and target, are kept, grouped by column in file order. On an error the partly filled
	 * map is returned.
	 */
	private Map<String, List<Mapping>> readMappingFile() {
		Map<String, List<Mapping>> map = new HashMap<String, List<Mapping>>();

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(basePath + File.separator + strings[8]));

			String line = null;
			while ((line = reader.readLine()) != null) {
				String[] tokens = line.split(strings[9]);

				if (tokens.length == 3) {
					List<Mapping> list = map.get(tokens[0]);
					if (list == null) {
						list = new ArrayList<Mapping>();
						map.put(tokens[0], list);
					}
					list.add(new Mapping(tokens[1], tokens[2]));
				}
			}
		} catch (Exception e) {
			logger.error(strings[10], e);
		} finally {
			FileUtil.closeQuietly(reader);
		}

		return map;
	}

	/**
	 * Parses the line "STRING";"STRING";...;"STRING"
	 */
	private ParamCursor parseLine(String line) {
		String newLine = line.trim();

		if (!"".equals(newLine) && (!newLine.startsWith(""))) {
			if (isComment(newLine)) {
				addName(newLine);
				return null;
			}

			return new ParamCursor(splitFields(newLine));
		}

		return null;
	}

	/**
	 * The fields from splitQuoted alternate: even indices are text outside quotes, split by
	 * strings[11] with blank tokens dropped, and odd indices are quoted contents added whole. For
	 * "p";"q" the fields are "", "p", ";", "q", so "p" and "q" are always kept.
	 */
	public List<String> splitFields(String line) {
		boolean alternate = Converter.alternateFlow;

		List<String> strs = new ArrayList<String>();
		List<String> fields = splitQuoted(line, '"');

		boolean checkField;

		if (alternate) {
			checkField = false;
		} else {
			checkField = true;
		}

		int i = 0;
		while (true) {
			if (checkField) {
				if (i >= fields.size()) {
					return strs;
				}
				checkField = false;
				continue;
			}

			if (i % 2 == 0) {
				// unquoted part: keep the non-blank tokens
				String[] tokens = fields.get(i).split(strings[11]);
				int index = 0;

				boolean checkToken;

				if (alternate) {
					checkToken = false;
				} else {
					checkToken = true;
				}

				while (true) {
					if (checkToken) {
						if (index >= tokens.length) {
							break;
						}
						checkToken = false;
					} else {
						String string = tokens[index];
						if (!"".equals(string.trim())) {
							strs.add(string);
						}
						index++;
						checkToken = true;
					}
				}

				if (alternate) {
					// With the flag on, the raw unquoted text is also added after its tokens.
					strs.add(fields.get(i));
				}
			} else {
				strs.add(fields.get(i));
			}

			i++;
			checkField = true;
		}
	}

	/**
	 * Splits the String in parts on unescaped quote characters. The returned
	 * list begins with the possibly empty non-quoted part.
	 */
	private List<String> splitQuoted(String input, char quoteChar) {
		boolean alternate = Converter.alternateFlow;

		List<String> fields = new ArrayList<String>();

		char[] ca = input.toCharArray();
		int i = 0;
		int j = 0;

		boolean checkEnd;

		if (alternate) {
			checkEnd = false;
		} else {
			checkEnd = true;
		}

		while (true) {
			if (checkEnd) {
				if (j >= ca.length) {
					return fields;
				}
				checkEnd = false;
				continue;
			}

			// A quote counts only after an even number of backslashes, so \" is skipped but \\"
			// splits.
			if (ca[j] == quoteChar && countBackslashes(ca, j) % 2 == 0) {
				fields.add(new String(ca, i, j - i));
				i = j + 1;
			}

			// Text after the last quote is added at the final character; if the line ends with a
			// quote, i is past the end and nothing is added, and empty input gives an empty list.
			if (j == ca.length - 1 && j - i >= 0) {
				fields.add(new String(ca, i, j - i + 1));
			}
			j++;

			checkEnd = true;
		}
	}

	/**
	 * Counts the backslashes right before index j and stops at the start of the array; for a\\"
	 * with j = 3 it returns 2.
	 */
	private int countBackslashes(char[] ca, int j) {
		boolean alternate = Converter.alternateFlow;

		int n = 0;
		int k = j;
		boolean checkStart;

		if (alternate) {
			checkStart = false;
		} else {
			checkStart = true;
		}

		while (true) {
			if (checkStart) {
				if (k <= 0) {
					return n;
				}
				checkStart = false;
			} else {
				k--;
				if (ca[k] != '\\') {
					return n;
				}
				n++;
				checkStart = true;
			}
		}
	}

	private boolean isComment(String newLine) {
		return newLine.startsWith(strings[0]);
	}

	private void addName(String newLine) {
		// indexOf("") is 0, so the first and last characters are removed, as "[abc]" gives "abc";
		// a line shorter than two characters throws.
		String name = newLine.substring(newLine.indexOf("") + 1,
				newLine.length() - 1);
		names.add(name);
	}

	/**
	 * Live list of names, in the order their lines were parsed.
	 */
	public List<String> getNames() {
		return names;
	}

	/**
	 * One mapping line: the source is compared with an override value, and the target becomes a
	 * file name.
	 */
	private class Mapping {
		private String source;
		private String target;

		public Mapping(String source, String target) {
			this.source = source;
			this.target = target;
		}

		public String getSource() {
			return source;
		}

		public String getTarget() {
			return target;
		}
	}
}
