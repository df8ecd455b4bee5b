/*
 * Static helpers for the RAML conversion. They cut hierarchical node names at the separator
 * constant, look up, filter and rename child nodes of a RamlNode, and read or write attributes of
 * ObjectNode and ArrayNode children. They also take small rule texts apart into words, parameters
 * and regular expressions. Patterns, operators and keywords come from the strings table, which
 * loadStrings fills once when the class is initialised. New names come from collectSiblingNames,
 * then renameWithSuffix and incrementSuffix until one is free. Rule text passes through tokenize,
 * splitIntoGroups and then formatSentence or expandTemplate. The class keeps no state that changes
 * after initialisation; only the nodes, lists and sets passed in are modified.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import com.nokia.em.poseidon.frameworks.raml.ArrayNode;
import com.nokia.em.poseidon.frameworks.raml.Attribute;
import com.nokia.em.poseidon.frameworks.raml.Node2;
import com.nokia.em.poseidon.frameworks.raml.ObjectItem;
import com.nokia.em.poseidon.frameworks.raml.ObjectNode;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RamlNameUtil {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private RamlNameUtil() {
    }

    /**
     * Delimiter between segments of a hierarchical name. indexOf and lastIndexOf treat it
     * literally, while String.split treats it as a regular expression, so any value given here has
     * to suit both uses.
     */
    public static final String separator = "";

    /**
     * Used in many roles: as a comparison value, as a split pattern, as the joiner between rebuilt
     * pieces and as the wrapper that quoteIfNeeded puts around non-numeric text.
     */
    public static final String emptyPrefix = "";

    /**
     * Decoded at class initialisation. sameBase, getSegmentBetween and renameWithSuffix treat it
     * as the point where a segment's name part ends and its index part begins.
     */
    public static final String emptySuffix = decode("");

    /**
     * Text that getChildren looks for in the last name segment to decide whether a lookup needs
     * one key or two.
     */
    private static final String marker = decode("");

    /**
     * Table of 42 decoded texts read by fixed index below; any index used elsewhere must stay in
     * step with the order in loadStrings.
     */
    private static final String[] strings = loadStrings();

    /**
     * Built from the last table slot and used only by formatNumber. Static fields are set in
     * textual order, so this field must stay after strings, or it would read a null table.
     */
    private static final DecimalFormat numberFormat = new DecimalFormat(strings[41]);

    // Stored strings are masked with a repeating five-value XOR key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five, so positions 0, 5 and 10 share one key. For
            // example, position 7 gives 7 % 5 = 2 and key 106. XOR is its own inverse, so decoding
            // an output of decode gives back its input.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one instance, but every caller still compares
        // them with equals.
        return new String(chars).intern();
    }

    /**
     * Fills slots 0 to 41 in order. A new entry needs the array size raised, or the store throws
     * ArrayIndexOutOfBoundsException during class initialisation and the class becomes unusable.
     */
    private static String[] loadStrings() {
        String[] values = new String[42];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        values[6] = decode("");
        values[7] = decode("");
        values[8] = decode("");
        values[9] = decode("");
        values[10] = decode("");
        values[11] = decode("");
        values[12] = decode("");
        values[13] = decode("");
        values[14] = decode("");
        values[15] = decode("");
        values[16] = decode("");
        values[17] = decode("");
        values[18] = decode("");
        values[19] = decode("");
        values[20] = decode("");
        values[21] = decode("");
        values[22] = decode("");
        values[23] = decode("");
        values[24] = decode("");
        values[25] = decode("");
        values[26] = decode("");
        values[27] = decode("");
        values[28] = decode("");
        values[29] = decode("");
        values[30] = decode("");
        values[31] = decode("");
        values[32] = decode("");
        values[33] = decode("");
        values[34] = decode("");
        values[35] = decode("");
        values[36] = decode("");
        values[37] = decode("");
        values[38] = decode("");
        values[39] = decode("");
        values[40] = decode("");
        values[41] = decode("");
        return values;
    }

    /**
     * Takes the text after the last separator, then cuts it again at the first separator left in
     * it. A name without any separator is its own base name.
     */
    public static String getBaseName(String fullName) {
        int keyIndex = fullName.lastIndexOf(separator);
        String baseName = (keyIndex == -1) ? fullName :
                fullName
                        .substring(keyIndex + 1);
        int keyIndex2 = baseName.indexOf(separator);
        baseName = (keyIndex2 != -1) ? baseName.substring(0, keyIndex2) :
                baseName;

        return baseName;
    }

    /**
     * Returns the last segment of a node name.
     *
     * @param fullName Full name of the node
     * @return Last segment of the name, or the whole name if it has no separator
     */
    public static String getLastSegment(String fullName) {
        int keyIndex = fullName.lastIndexOf(separator);
        return (keyIndex != -1) ? fullName.substring(keyIndex + 1) : fullName;
    }

    /**
     * Children are fetched by childKey and then compared by full name, so one key can group
     * several nodes. Returns the first exact match in iteration order, or null when none matches.
     */
    public static RamlNode findChildNamed(RamlNode node,
            String name,
            String childKey) {
        for (Iterator<RamlNode> iter = node.getChildren(childKey)
                .iterator();
                iter.hasNext();) {
            RamlNode child = iter.next();
            if (child.getName().equals(name)) {
                return child;
            }
        }

        return null;

    }

    /**
     * Uses the base name of the path as the child key, then requires the full path to equal the
     * child's name.
     */
    public static RamlNode findChild(RamlNode node, String name) {
        String baseName = getBaseName(name);
        return findChildNamed(node, name, baseName);
    }

    /**
     * Keeps the order that getChildren returns. Never yields null, because getChildren turns a
     * null lookup into an empty list.
     */
    public static List<String> listChildNames(RamlNode node, String name) {
        List<String> orphanNames = new ArrayList<>();
        for (Iterator<RamlNode> iter = getChildren(node, name)
                .iterator(); iter.hasNext();) {
            RamlNode orphanNode = iter.next();
            orphanNames.add(orphanNode.getName());
        }

        return orphanNames;
    }

    /**
     * Resolves each candidate parent name to a child of node and, for each one found, proposes
     * that parent's name plus separator plus the last segment of base. The result is a fresh
     * mutable list that may be empty.
     */
    public static List<String> listCandidateNames(RamlNode node,
            String base) {
        List<String> targetNameList = new ArrayList<>();
        List<String> possibleParentNames = findMatchingNames(node, base);

        List<RamlNode> possibleParents = new ArrayList<>();
        for (Iterator<String> iter = possibleParentNames.iterator(); iter
                .hasNext();) {
            String possiblePath = iter.next();
            String baseName = getBaseName(possiblePath);
            RamlNode possibleParent = findChildNamed(node, possiblePath, baseName);
            if (possibleParent != null) {
                possibleParents.add(possibleParent);
            }
        }

        // The last segment is what gets appended to every resolved parent name.
        String baseName = getLastSegment(base);

        for (Iterator<RamlNode> iter = possibleParents.iterator(); iter
                .hasNext();) {
            RamlNode possibleTarget = iter.next();
            targetNameList.add(possibleTarget.getName() + separator + baseName);
        }
        String uniqueId = getParentPath(base);

        uniqueId = getBaseName(uniqueId);
        // This startsWith test repeats the one in findMatchingNames on the same base name, so when
        // it holds the candidate list has at least one entry and get(0) cannot fail.
        if (possibleParents.size() == 0 && node.getName().startsWith(uniqueId)) {
            targetNameList.add(possibleParentNames.get(0) + emptySuffix + baseName);

        }

        return targetNameList;
    }

    /**
     * Filters nameList in place against the reference name; a null or empty list returns at once.
     * Candidates are dropped when their segment count differs, or when a segment's part before
     * emptySuffix differs. They are also dropped when the reference segment has emptySuffix
     * followed by other text and the candidate segment is not identical to it.
     */
    public static void removeMatching(String name,
            List<String> nameList) {
        if ((nameList == null) || nameList.isEmpty()) {
            return;
        }

        String[] squares = name.split(separator);
        List<String> discardList = new ArrayList<>();
        for (Iterator<String> iter = nameList.iterator(); iter
                .hasNext();) {
            String possibleMatch = iter.next();
            String[] splitedpossibleMatch = possibleMatch.split(separator);

            // Segment counts must agree before the pairwise loop, which indexes both arrays with
            // the same i.
            if (squares.length != splitedpossibleMatch.length) {
                discardList.add(possibleMatch);
                continue;
            }

            for (int i = 0; i < squares.length; i++) {
                String k = squares[i];
                String l = splitedpossibleMatch[i];

                // substring(left + 1) skips one character past emptySuffix to get the index part
                // of the reference segment.
                int left = k.indexOf(emptySuffix);
                if ((left != -1) && !emptySuffix.equals(k.substring(left + 1))
                        && !l.equals(k)) {
                    discardList.add(possibleMatch);
                }

                if (!sameBase(l, k)) {
                    discardList.add(possibleMatch);

                }
            }
        }

        // Removal happens after the loop, because removing from nameList while iterating it would
        // throw ConcurrentModificationException. A candidate added to discardList twice is still
        // removed.
        nameList.removeAll(discardList);
    }

    /**
     * Compares only the text before the first emptySuffix in each name; a name without it is
     * compared whole.
     */
    public static boolean sameBase(String name1, String name2) {
        String key2 = name2;
        int left2 = name2.indexOf(emptySuffix);
        if (left2 != -1) {
            key2 = name2.substring(0, left2);
        }
        String key1 = name1;

        int left1 = name1.indexOf(emptySuffix);
        if (left1 != -1) {
            key1 = name1.substring(0, left1);
        }
        return key1.equals(key2);
    }

    /**
     * Lists the names of children addressed by the parent path of base. The returned list is built
     * fresh and is mutable, so listCandidateNames can rely on it.
     */
    public static List<String> findMatchingNames(RamlNode node,
            String base) {
        String parentPath = getParentPath(base);

        String searchPath = getBaseName(parentPath);

        List<String> matchedKeys = listChildNames(node, parentPath);

        // Fallback when no child matches: the node's own name, cut at its first emptySuffix,
        // becomes the single match. That name must contain emptySuffix here, or substring receives
        // -1 and throws.
        if ((matchedKeys.size() == 0) && node.getName().startsWith(searchPath)) {
            matchedKeys.add(node.getName().substring(0, node.getName().indexOf(emptySuffix)));

        }

        return matchedKeys;
    }

    /**
     * Returns everything before the last separator. A name with no separator comes back unchanged,
     * so a top-level name is its own parent; collectSiblingNames and renameWithSuffix depend on
     * this.
     */
    public static String getParentPath(String path) {
        int leftBracketsPos = path.lastIndexOf(separator);
        if (leftBracketsPos != -1) {
            return path.substring(0, leftBracketsPos);
        }

        return path;

    }

    /**
     * Looks up children by the last path segment. If that segment contains marker, the text before
     * marker is the main key. The rest, left after removing that key and emptySuffix, either
     * serves as a second key or is ignored.
     */
    public static List<RamlNode> getChildren(RamlNode ancestor,
            String path) {

        String targetName = getLastSegment(path);
        List<RamlNode> children = null;
        int left = targetName.indexOf(marker);
        if (left > -1) {
            // replaceFirst treats its first argument as a regular expression, so the head of the
            // name is read as a pattern, not literally.
            String orphanName = targetName.replaceFirst(
                    targetName.substring(0, left) + emptySuffix, emptyPrefix);

            // If the remainder equals or still contains emptySuffix, only the head is used as the
            // key; otherwise the two-key lookup is used.
            if (emptySuffix.equals(orphanName) || orphanName.contains(emptySuffix)) {
                orphanName = targetName.substring(0, left);
                children = ancestor.getChildren(orphanName);
            } else {
                children = ancestor.getChildren(targetName.substring(0, left),
                        orphanName);
            }

        } else {
            children = ancestor.getChildren(targetName);
        }

        // Collections.emptyList is immutable, so callers that receive it for a null lookup must
        // not add to the result.
        return ((children == null) ? Collections.<RamlNode> emptyList()
                : children);
    }

    /**
     * True when one abbreviated name is a prefix of the other. Equal abbreviations count as
     * overlapping, and an empty abbreviation overlaps every name.
     */
    public static boolean namesOverlap(String name1, String name2) {
        String displayName1 = abbreviate(name1);
        String displayName2 = abbreviate(name2);

        if (displayName1.startsWith(displayName2)
                || displayName2.startsWith(displayName1)) {
            return true;
        }

        return false;
    }

    /**
     * Keeps each segment's first part when split on emptyPrefix and joins these parts with
     * separator again.
     */
    private static String abbreviate(String key) {
        StringBuilder sb = new StringBuilder();
        for (String segment : key.split(separator)) {
            String initial = segment.split(emptyPrefix)[0];
            sb.append(initial)
                    .append(separator);
        }

        // Removes the last character, the one appended after the final segment. An empty builder
        // gives emptyPrefix instead.
        String displayName = (sb.length() > 0) ? sb.toString().substring(0, sb.length() - 1) : emptyPrefix;
        return (displayName);
    }

    /**
     * Fetches candidates under the base name of the target and keeps those whose full name passes
     * matchesPattern against the target. The list is fresh, and its order follows the node's child
     * order.
     */
    public static List<RamlNode> findChildrenMatching(RamlNode node,
            String targetFileName) {
        List<RamlNode> childList = new ArrayList<RamlNode>();
        String childKey = getBaseName(targetFileName);
        List<RamlNode> childCandidates = node.getChildren(childKey);
        for (Iterator<RamlNode> iterRaml = childCandidates.iterator(); iterRaml
                .hasNext();) {
            RamlNode child = iterRaml.next();
            boolean childMatches = matchesPattern(child.getName(), targetFileName);
            if (childMatches) {
                childList.add(child);
            }

        }

        return childList;
    }

    /**
     * Compares name and pattern segment by segment. Both need the same number of segments, and
     * each name segment must split into exactly two parts on emptyPrefix. The first parts must be
     * equal.
     */
    protected static boolean matchesPattern(String key, String path) {
        String[] elements = key.split(separator);
        String[] pattern = path.split(separator);
        if (elements.length != pattern.length) {
            return (false);
        }

        for (int i = 0; i < elements.length; i++) {
            String element = elements[i];
            String[] squares = element.split(emptyPrefix);
            String[] patterns = pattern[i].split(emptyPrefix);

            if (squares.length != 2) {

                return (false);
            }

            if (!squares[0].equals(patterns[0])) {

                return (false);
            }

            // A pattern segment without a second part, or with emptySuffix as its second part,
            // accepts any index in the name segment.
            if ((patterns.length <= 1) || emptySuffix.equals(patterns[1])) {
                continue;
            }

            if (!patterns[1].equals(squares[1])) {

                return (false);
            }
        }

        return (true);
    }

    /**
     * Null input, or any node that is not an ObjectNode, gives false. Otherwise the result is true
     * as soon as one item has the named attribute with exactly the given value.
     */
    protected static boolean hasAttributeValue(Node2<?> node, String columnName, String columnValue) {
        if (node == null) {

            return (false);
        }

        if (!(node instanceof ObjectNode)) {
            return (false);
        }

        ObjectNode objectNode = (ObjectNode) node;
        List<ObjectItem> items = objectNode.getItems();
        for (Iterator<ObjectItem> i = items.iterator(); i.hasNext();) {
            ObjectItem item = i.next();
            Attribute a = item.getAttribute(columnName);
            if ((a != null) && a.getValue()
                    .equals(columnValue)) {
                return (true);
            }

        }

        return (false);
    }

    /**
     * Compiles the pattern from slot 37 on every call. Group 1 is kept, and group 2 is parsed as
     * an int and raised by one; for example, groups "x" and "7" give "x8". Text after the match is
     * dropped, and input with no match comes back unchanged.
     */
    public static String incrementSuffix(String targetName) {
        String pattern = strings[37];

        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(targetName);
        if (matcher.find()) {
            String prefix = matcher.group(1);
            // Integer.valueOf throws NumberFormatException if group 2 is not a valid int. At
            // Integer.MAX_VALUE the increment wraps to a negative number.
            Integer suffixCount = Integer.valueOf(matcher.group(2));
            suffixCount++;

            return prefix + suffixCount;
        }

        return targetName;

    }

    /**
     * Rebuilds the name as parent path, separator, base name, emptySuffix and suffix. Anything
     * after the base name in the last segment is dropped, because getBaseName cuts it off.
     */
    public static String renameWithSuffix(String targetName,
            String suffix) {
        String baseName = getBaseName(targetName);
        String newBase = baseName + emptySuffix + suffix;

        String parentPath = getParentPath(targetName);
        return parentPath + separator + newBase;
    }

    /**
     * Finds where the first segment of orphanNodeName occurs inside the target's name. It keeps
     * the part of the target name before that point, then appends existingPath and the target's
     * local name, each after a separator.
     */
    public static String buildReplacedPath(RamlNode target,
            String orphanNodeName,
            String existingPath) {
        String targetPath = target.getName();

        int left = targetPath.indexOf(orphanNodeName.substring(0,
                orphanNodeName.indexOf(separator)));

        // The minus one removes the character just before the found segment. orphanNodeName must
        // contain the separator, and its first segment must occur after position zero in the
        // target name, or substring throws.
        String parentPath = targetPath.substring(0, left - 1);
        return parentPath + separator + existingPath + separator + target.getLocalName();
    }

    public static boolean hasSeparator(String name) {
        int leftBracketsPos = name.lastIndexOf(separator);
        if (leftBracketsPos != -1) {
            return (true);
        }

        return false;
    }

    /**
     * A space follows every element, including the last, so a non-empty list yields a trailing
     * space.
     */
    public static String joinWithSpaces(List<String> elements) {
        StringBuffer sbuf = new StringBuffer();
        for (Iterator<String> iter = elements.iterator(); iter.hasNext();) {
            String element = iter.next();
            sbuf.append(element);
            sbuf.append(" ");
        }

        return (sbuf.toString());
    }

    /**
     * Only an ObjectNode child is inspected. The loop stops at the first item whose attribute
     * exists and has a non-empty value.
     */
    public static boolean hasNonEmptyValue(RamlNode node, String name, String attributeName) {
        boolean hasDescription = false;
        Node2<?> object = node.getNode(name);
        if ((object != null) && (object instanceof ObjectNode)) {
            ObjectNode objectNode = (ObjectNode) object;
            List<ObjectItem> items = objectNode.getItems();
            for (Iterator<ObjectItem> iter = items.iterator(); iter.hasNext();) {
                ObjectItem item = iter.next();
                Attribute a = item.getAttribute(attributeName);
                if ((a != null) && !a.getValue()
                        .isEmpty()) {
                    hasDescription = true;
                    break;
                }
            }
        }

        return (hasDescription);
    }

    /**
     * A null existingValue means the value is overwritten unconditionally. Otherwise the attribute
     * is updated only when its current value equals existingValue. A missing attribute stays
     * missing; nothing is created, unlike in addValueIfAbsent.
     */
    public static void setValueIfMatches(RamlNode node, String attributeName, String attributeValue,
            String existingValue) {
        Attribute s = node.getAttribute(attributeName);
        if (s != null && ((existingValue == null) ||
                s.getValue()
                        .equals(existingValue))) {
            s.setValue(attributeValue);
        }
    }

    /**
     * Operators are tested in order and the first match decides. The ordering operators parse both
     * sides with Integer.parseInt, so non-integer text throws NumberFormatException. Slots 30 and
     * 29 compare the raw strings for equality and inequality. An operator matching no branch gives
     * true.
     */
    public static boolean compareValues(String source, String operator, String target) {
        if (emptyPrefix.equals(operator)) {
            if (Integer.parseInt(source) > Integer.parseInt(target)) {
                return (true);
            }
            return (false);
        }

        if (emptyPrefix.equals(operator)) {
            if (Integer.parseInt(source) < Integer.parseInt(target)) {
                return (true);
            }
            return (false);
        }

        if (strings[28].equals(operator)) {
            if (Integer.parseInt(source) >= Integer.parseInt(target)) {
                return (true);
            }
            return (false);
        }

        if (strings[27].equals(operator)) {
            if (Integer.parseInt(source) <= Integer.parseInt(target)) {
                return (true);
            }
            return (false);
        }

        if (strings[30].equals(operator)) {

            return source.equals(target);
        }

        if (strings[29].equals(operator)) {

            return !source.equals(target);
        }

        return (true);
    }

    /**
     * Each match of the slot 39 pattern adds group 1 as key and group 2 as value. A key that
     * appears again overwrites the earlier value, and input with no match gives an empty map.
     */
    public static Map<String, String> parseParameters(String rhs) {
        Map<String, String> parameters = new HashMap<String, String>();
        String patternStr = strings[39];

        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(rhs);

        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            parameters.put(key, value);
        }

        return (parameters);
    }

    /**
     * Splits original into pieces and each piece into a key and an optional value, then rejoins
     * the pieces with emptyPrefix between them and none after the last.
     */
    public static String substituteParams(String original,
            Map<String, String> parameters) {
        String[] pieces = original.split(emptyPrefix);

        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            String[] splits = piece.split(emptyPrefix);

            if ((splits.length == 1) ||
                    ((splits.length == 2) && emptyPrefix.equals(splits[1]))) {
                // A piece with no value, or with emptyPrefix as its value, becomes key,
                // emptySuffix and the mapped value. A key missing from the map is written as the
                // text null, since string concatenation renders a null reference that way.
                pieces[i] = splits[0] + emptySuffix + parameters.get(splits[0]);

                continue;
            }

            if (splits.length == 2) {
                // Cleans the value into a lookup key: slot 7 text is removed and the rest is
                // trimmed. The piece is rewritten only when the cleaned key is in the map.
                String key = splits[1];
                key = key.replace(strings[7], emptyPrefix);
                key = key.replace(emptyPrefix, emptyPrefix);
                key = key.trim();

                if (parameters.containsKey(key)) {
                    pieces[i] = splits[0] + emptySuffix + parameters.get(key);
                }
            }
        }

        // Rejoins with the same emptyPrefix used to split, so untouched pieces return in their
        // original order.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pieces.length; i++) {
            sb.append(pieces[i]);
            if (i < (pieces.length - 1)) {
                sb.append(emptyPrefix);
            }
        }

        String replaced = sb.toString();

        return (replaced);
    }

    /**
     * Parses the whole parameter string on each call; returns null when the name is absent.
     */
    public static String getParameter(String params, String requirementName) {
        Map<String, String> parameters = parseParameters(params);
        String available = parameters.get(requirementName);
        return (available);
    }

    /**
     * Builds one regular expression from the pieces of rhs and requires target to match it
     * entirely. Each piece contributes its literal, the separator, a modifier and emptyPrefix.
     * Literals are not quoted, so regex metacharacters in them act as syntax.
     */
    public static boolean matchesWithWildcards(String rhs,
            String requirements,
            String target) {
        String regex = emptyPrefix;

        Map<String, String> parameters = parseParameters(requirements);

        String[] pieces = rhs.split(emptyPrefix);
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            String[] splits = piece.split(emptyPrefix);
            String literal = splits[0];
            String modifier = (splits.length > 1) ? splits[1] : emptyPrefix;

            // A modifier equal to emptyPrefix, which is also the default for pieces without one,
            // becomes slot 31.
            if (modifier.equals(emptyPrefix)) {
                modifier = strings[31];
            }
            else {
                // A modifier that is empty or equals slot 32 plus the literal plus emptyPrefix is
                // replaced by the requirement value named by the literal. When that value is
                // missing or empty, slot 33 is used instead. Any other modifier stays as written.
                String squareesFormat = strings[32] + literal + emptyPrefix;
                if (modifier.isEmpty() || squareesFormat.equals(modifier)) {
                    String constrainedValue = parameters.get(literal);
                    if ((constrainedValue == null) ||
                            constrainedValue.isEmpty()) {
                        modifier = strings[33];
                    }
                    else {
                        modifier = constrainedValue;
                    }

                }
            }

            regex += literal + separator + modifier + emptyPrefix;
        }

        // Drops the final character, the one the loop appended after the last piece.
        regex = regex.substring(0, regex.length() - 1);

        Pattern r = Pattern.compile(regex);
        Matcher m = r.matcher(target);
        // matches() tests the whole target, not a substring, unlike the find() used in
        // isValidIdentifier.
        if (m.matches()) {
            return (true);
        }

        return (false);
    }

    /**
     * Replaces only the first occurrence, literally and without regex. pattern must occur in
     * targetName: otherwise indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String replaceOnce(String targetName,
            String pattern,
            String replacement) {
        String tempName;
        int dottedIndex = targetName.indexOf(pattern);
        String temp1 = targetName.substring(0, dottedIndex);
        String temp2 = targetName.substring(dottedIndex + pattern.length());
        tempName = new StringBuffer().append(temp1)
                .append(replacement)
                .append(temp2)
                .toString();

        return tempName;
    }

    /**
     * Removes the given marker and then slot 9, once each. Both must be present, because
     * replaceOnce throws when its pattern is missing. The parameter hides the class field of the
     * same name.
     */
    public static String stripMarker(String path, String marker) {
        path = replaceOnce(path, marker, emptyPrefix);
        path = replaceOnce(path, strings[9], emptyPrefix);
        return path;
    }

    /**
     * Without an attribute the value comes back as it is; otherwise the attribute's value is
     * passed to ensureSuffix as the suffix.
     */
    public static String resolveValue(String value, Attribute s) {
        if (s != null) {
            return ensureSuffix(value, s.getValue());
        }
        return value;
    }

    /**
     * When the name, after trimming, ends with the separator, the suffix is appended through
     * appendWithSeparator with emptyPrefix as joiner; numeric suffixes go in bare and others
     * wrapped.
     */
    public static String ensureSuffix(String targetName,
            String suffix) {
        String updatedName = targetName;
        if (updatedName.trim()
                .endsWith(separator)) {
            updatedName = appendWithSeparator(suffix, updatedName, emptyPrefix);
            return updatedName;
        }

        if (updatedName.indexOf(separator) == -1 &&
                (updatedName.indexOf(separator) != -1)) {

            updatedName = appendWithSeparator(suffix, updatedName, emptyPrefix);
        }

        return updatedName;
    }

    /**
     * Null input, no separator, or a separator as the first character all give null. Otherwise the
     * result is the text after the last separator, which is empty when the value ends with one.
     */
    public static String getSegmentAfterLast(String value) {
        if (value == null) {
            return (null);
        }

        int squareIndex = value.lastIndexOf(separator);
        if ((squareIndex > 0) && (squareIndex < value.length())) {
            return (value.substring(squareIndex + 1));
        }

        return (null);
    }

    /**
     * Returns the text strictly between the last emptyPrefix and the last emptySuffix, but only
     * when the former exists and comes first; otherwise null.
     */
    public static String getSegmentBetween(String value) {
        if (value == null) {
            return (null);
        }

        int openBracketIndex = value.lastIndexOf(emptyPrefix);
        int closeBracketIndex = value.lastIndexOf(emptySuffix);
        if ((openBracketIndex > -1) && (openBracketIndex < closeBracketIndex)) {

            return (value.substring(openBracketIndex + 1, closeBracketIndex));
        }

        return (null);
    }

    /**
     * Text before the last separator. Null comes back for null input, for no separator, and for a
     * separator at position zero, where the head would be empty.
     */
    public static String getSegmentBeforeLast(String value) {
        if (value == null) {
            return (null);
        }

        int squareIndex = value.lastIndexOf(separator);
        if (squareIndex > 0) {
            return (value.substring(0, squareIndex));
        }
        return (null);
    }

    /**
     * A null value leaves original unchanged. Numeric values follow the joiner bare, and anything
     * else is wrapped in emptyPrefix on both sides. The joiner parameter hides the class field
     * named separator.
     */
    private static String appendWithSeparator(String valueToAppend,
            String original,
            String separator) {
        String updatedString = original;
        if (valueToAppend != null) {
            if (isNumeric(valueToAppend)) {
                updatedString += separator + valueToAppend;
            }
            else {
                updatedString += separator + emptyPrefix + valueToAppend +
                        emptyPrefix;
            }
        }

        return updatedString;
    }

    /**
     * Scans matches of slot 11, with group 1 as the leading word and group 2 as the value. Values
     * that are numeric or start with emptyPrefix are left alone. Any other match is replaced
     * wherever it occurs by the word and the value wrapped in emptyPrefix; the matcher keeps
     * scanning the original text, since strings are immutable.
     */
    public static String trimQuotes(String raw) {
        Pattern wordPattern = Pattern
                .compile(strings[11]);
        String trimmed = raw;
        Matcher matcher = wordPattern.matcher(trimmed);
        while (matcher.find()) {
            String fullWord = matcher.group();
            String shorterWord = matcher.group(1);
            String quotedValue = matcher.group(2);
            boolean isNumber = isNumeric(quotedValue);
            boolean isString = (quotedValue != null &&
                    quotedValue
                            .startsWith(emptyPrefix));
            if (isNumber || isString) {
                continue;
            }
            trimmed = trimmed.replace(
                    fullWord,
                    shorterWord + emptyPrefix + quotedValue + emptyPrefix);

        }

        // Last step: every match of slot 12 is deleted from the rewritten text.
        return trimmed.replaceAll(strings[12], emptyPrefix);
    }

    /**
     * Collects every non-overlapping match of slot 6, in order of appearance.
     */
    public static List<String> findAllMatches(String input) {
        Pattern wordPattern = Pattern
                .compile(strings[6]);
        Matcher matcher = wordPattern.matcher(input);
        List<String> words = new ArrayList<String>();
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    /**
     * Rewrites the first match of slot 5 with isRight true, or failing that the first match of
     * slot 4 with isRight false, and recurses on the result. It stops only when neither pattern
     * matches, so termination depends on rewriteWrapper producing text that no longer matches.
     * Each rewrite adds one stack frame.
     */
    public static String unwrapParentheses(String input) {
        input = input.trim();

        Pattern literalPattern = Pattern.compile(strings[5]);

        Matcher lhsMatcher = literalPattern.matcher(input);
        if (lhsMatcher.find()) {
            String group = lhsMatcher.group();

            input = rewriteWrapper(input, group, true);
            return unwrapParentheses(input);
        }

        literalPattern = Pattern.compile(strings[4]);
        lhsMatcher = literalPattern.matcher(input);
        if (lhsMatcher.find()) {
            String group = lhsMatcher.group();

            input = rewriteWrapper(input, group, false);
            return unwrapParentheses(input);
        }

        return input;
    }

    /**
     * Finds a slot 18 match and, inside it, a slot 17 match. The inner text is wrapped in
     * emptyPrefix on both sides, the outer match is replaced in input, and the method recurses. An
     * outer match without an inner one ends the process, so later outer matches are not examined.
     */
    public static String normalizeBrackets(String input) {
        input = input.trim();

        Pattern literalPattern = Pattern.compile(strings[18]);

        Matcher lhsMatcher = literalPattern.matcher(input);
        if (lhsMatcher.find()) {
            String group = lhsMatcher.group();

            String copy = new String(group);
            literalPattern = Pattern.compile(strings[17]);
            lhsMatcher = literalPattern.matcher(copy);
            if (lhsMatcher.find()) {
                String group1 = lhsMatcher.group();

                copy = copy.replace(group1, emptyPrefix + group1 +
                        emptyPrefix);

                input = input.replace(group, copy);

                return normalizeBrackets(input);
            }

            return input;
        }

        return input;
    }

    /**
     * With isRight, the match minus its last character is trimmed and placed between slots 0 and
     * 2, followed by that last character. String.replace rewrites every occurrence of match in
     * input, not just the first.
     */
    public static String rewriteWrapper(String input, String match, boolean isRight) {
        StringBuffer rhsStr = new StringBuffer();
        if (isRight) {
            rhsStr.append(strings[0])
                    .append(match.substring(0, match.length() - 1)
                            .trim())
                    .append(strings[2])
                    .append(match.substring(match.length() - 1));
            input = input.replace(match, rhsStr);
            return input;
        }

        // Left form keeps the first and last characters at the ends and puts the trimmed middle
        // between slots 1 and 3, so match needs at least two characters.
        rhsStr.append(match.substring(0, 1))
                .append(strings[1])
                .append(match.substring(1, match.length() - 1)
                        .trim())
                .append(strings[3])
                .append(match.substring(match.length() - 1));
        input = input.replace(match, rhsStr);

        return input;
    }

    /**
     * Numeric text is parsed as a double and printed through numberFormat; anything else comes
     * back unchanged.
     */
    public static String formatNumber(String value) {
        return (isNumeric(value) ? numberFormat.format(Double.parseDouble(value)) : value);
    }

    public static String quoteIfNeeded(String result) {
        // Numeric values are returned unchanged, anything else is enclosed
        if (isNumeric(result)) {
            if (!emptyPrefix.equals(result)) {
                return (result);
            }
        }

        // The wrapper is emptyPrefix on both sides, the same one appendWithSeparator puts around
        // non-numeric values.
        return (new StringBuffer().append(emptyPrefix)
                .append(result)
                .append(emptyPrefix)
                .toString());
    }

    /**
     * Null, blank text, or trimmed text equal to emptyPrefix gives false. Otherwise the untrimmed
     * input must match slot 8 in full, so surrounding spaces count unless that pattern allows
     * them.
     */
    public static boolean isNumeric(String input) {

        if (input != null) {
            String trimmed = input.trim();
            if ((!trimmed.isEmpty()) && !emptyPrefix.equals(trimmed) &&
                    !emptyPrefix
                            .equals(trimmed) &&
                    input.matches(strings[8])) {
                return true;
            }

            return false;
        }

        return false;

    }

    /**
     * Both numeric: compared as doubles. Both versioned with the same tail from their first
     * non-numeric character: the numeric heads decide. Example: "1.5abc" and "2abc" both have tail
     * "abc", so 1.5 is compared with 2 and the result is false. Every other case falls back to
     * String.compareTo.
     */
    public static boolean isGreaterThan(String version1,
            String version2) {
        if (isNumeric(version1) && isNumeric(version2)) {
            return Double.parseDouble(version1) > Double.parseDouble(version2);
        }

        boolean isVersioned = isVersioned(version1) && isVersioned(version2);
        if (isVersioned) {
            // skipNonDigitPrefix returns the tail, so equal tails mean the versions differ only in
            // their leading numbers, which replace then isolates.
            String prefix1 = skipNonDigitPrefix(version1);
            String prefix2 = skipNonDigitPrefix(version2);
            if (prefix1.equals(prefix2)) {
                prefix1 = version1.replace(prefix1, emptyPrefix)
                        .trim();
                prefix2 = version2.replace(prefix2, emptyPrefix)
                        .trim();
                return Double.parseDouble(prefix1) > Double.parseDouble(prefix2);
            }
            isVersioned = false;
        }

        if (!isVersioned) {
            return version1.compareTo(version2) > 0;
        }

        return false;

    }

    public static boolean isVersioned(String version) {
        boolean isVersioned = version.matches(strings[26]);
        return (isVersioned);
    }

    /**
     * Returns the text from the first character that is neither a digit nor a dot. Example:
     * "12.3rc" gives "rc". When that character is the first one, or no such character exists,
     * offset stays zero and the whole string comes back, so "12.3" gives "12.3".
     */
    public static String skipNonDigitPrefix(String versionStr) {
        int offset = 0;
        for (int i = 0; i < versionStr.length(); i++) {
            char character = versionStr.charAt(i);

            if ('.' != character && !Character.isDigit(character)) {
                offset = i;
                break;
            }
        }

        return (versionStr.substring(offset));
    }

    /**
     * Null when the named node is missing or is not an ArrayNode.
     */
    public static ArrayNode getCompositeNode(RamlNode refNode,
            String compositeName) {
        Node2<?> object = refNode.getNode(compositeName);
        ArrayNode compositeNode = null;
        if (object != null) {
            if (object instanceof ArrayNode) {
                compositeNode = (ArrayNode) object;
            }

        }
        return compositeNode;
    }

    /**
     * Narrows the array's items by index and takes the first. Returns null for an empty array or
     * an out-of-range index; a non-integer index throws NumberFormatException from selectByIndex.
     */
    public static Attribute findFirstValue(ArrayNode refNode,
            String whichAttribute) {
        Attribute sv = null;
        List<Attribute> values = selectByIndex(refNode.getItems(), whichAttribute);
        if (!values.isEmpty()) {
            sv = values.get(0);
        }

        return sv;
    }

    /**
     * Null when the named node is missing or is not an ObjectNode.
     */
    public static ObjectNode getListNode(RamlNode objRecord,
            String objectKey) {
        ObjectNode listNode = null;
        Node2<?> object = objRecord.getNode(objectKey);
        if (object != null) {
            if (object instanceof ObjectNode) {
                listNode = (ObjectNode) object;
            }

        }
        return listNode;
    }

    /**
     * Same narrowing as findFirstValue, applied to the items of an ObjectNode; null when nothing
     * is selected.
     */
    public static ObjectItem findFirstItem(RamlNode objRecord, String key, String whichItem) {
        ObjectItem item = null;
        List<ObjectItem> items = getItems(objRecord, key, whichItem);
        if (!items.isEmpty()) {
            item = items.get(0);
        }

        return item;
    }

    /**
     * An immutable empty list comes back when no ArrayNode exists under dlKey.
     */
    public static List<Attribute> getValues(RamlNode objRecord,
            String dlKey,
            String index) {
        List<Attribute> svList = Collections.emptyList();
        ArrayNode compositeNode = getCompositeNode(objRecord, dlKey);
        if (compositeNode != null) {
            svList = selectByIndex(compositeNode.getItems(), index);
        }

        return svList;
    }

    /**
     * An immutable empty list comes back when no ObjectNode exists under objectKey.
     */
    public static List<ObjectItem> getItems(RamlNode objRecord,
            String objectKey,
            String index) {
        List<ObjectItem> objectItems = Collections.emptyList();
        ObjectNode listNode = getListNode(objRecord,
                objectKey);
        if (listNode != null) {
            objectItems = selectByIndex(listNode.getItems(), index);
        }

        return objectItems;
    }

    /**
     * A null or emptyPrefix index returns the same list, not a copy. Otherwise the result is a new
     * list holding at most the element at that position: index 2 on three items gives the third,
     * while index 3 or -1 gives an empty list.
     */
    public static <T> List<T> selectByIndex(List<T> svList, String index) {
        if ((index == null) || emptyPrefix.equals(index)) {
            return (svList);
        }

        List<T> narrowedValues = new ArrayList<>();
        int position = Integer.parseInt(index);
        if ((position > -1) && (position < svList.size())) {
            T sv = svList.get(position);
            narrowedValues.add(sv);
        }

        return (narrowedValues);
    }

    /**
     * Delegates to allocateName with emptySuffix as the suffix text.
     */
    public static String makeName(RamlNode target,
            String propertyName,
            String proposedFilename) {
        String filename = allocateName(target,
                propertyName,
                proposedFilename,
                emptySuffix);

        return filename;
    }

    /**
     * Makes the same allocateName call as makeName.
     */
    public static String makeUniqueName(RamlNode target,
            String propertyName,
            String proposedFilename) {
        String filename = allocateName(target,
                propertyName,
                proposedFilename,
                emptySuffix);

        return filename;
    }

    /**
     * Gathers the names of existing children under propertyName that share the proposed name's
     * parent path. The blacklist is local, so two calls in a row can return the same name unless
     * the first name's node is added to target in between.
     */
    public static String allocateName(RamlNode target,
            String propertyName,
            String proposedFilename,
            String digitSuffix) {
        Set<String> blacklist = collectSiblingNames(target,
                getParentPath(proposedFilename),
                propertyName);

        String name = proposedFilename;
        // The proposed name is kept only if it passes isValidIdentifier and is not taken.
        // Otherwise it is renamed with digitSuffix, and incrementSuffix runs until the name is
        // free.
        if (!isValidIdentifier(name) || blacklist.contains(name)) {
            name = renameWithSuffix(name, digitSuffix);

            while (blacklist.contains(name)) {
                name = incrementSuffix(name);

            }
        }

        return name;
    }

    /**
     * Parent paths are compared exactly; a child name without any separator has itself as parent
     * path.
     */
    public static Set<String> collectSiblingNames(RamlNode target,
            String base,
            String propertyName) {
        Set<String> siblingNameList = new HashSet<String>();

        List<RamlNode> candidates = getChildren(target,
                propertyName);
        for (Iterator<RamlNode> iter = candidates.iterator(); iter
                .hasNext();) {
            RamlNode c = iter.next();
            if (base.equals(getParentPath(c.getName()))) {
                siblingNameList.add(c.getName());
            }
        }

        return siblingNameList;
    }

    /**
     * Uses find(), so any occurrence of slot 20 within the key is enough. The pattern is compiled
     * on every call.
     */
    public static boolean isValidIdentifier(String key) {
        Pattern regex = Pattern.compile(strings[20]);
        Matcher matcher = regex.matcher(key);
        return matcher.find();
    }

    /**
     * Sets the version on each direct entry of the child list and then on the record itself.
     */
    public static void applyToTree(RamlNode objectRecord,
            String version) {
        for (Iterator<RamlNode> iter = objectRecord.getChildList()
                .getNodes()
                .iterator(); iter.hasNext();) {
            RamlNode tn = iter.next();
            tn.setVersion(version);
        }

        objectRecord.setVersion(version);
    }

    /**
     * An existing attribute keeps its current value, even when it differs from value.
     */
    public static void addValueIfAbsent(RamlNode nearestCU,
            String name,
            String value) {
        // Locate attribute
        Attribute s = nearestCU.getAttribute(name);
        if (s == null) {
            s = new Attribute(name, value);
            nearestCU.addAttribute(s);
        }
    }

    /**
     * True for a non-null path without any separator.
     */
    public static boolean isSimpleName(String path) {
        boolean simpleName = (path != null) && (path.indexOf(separator) == -1) &&
                (path
                        .indexOf(separator) == -1);
        return (simpleName);
    }

    /**
     * Accepts null and returns false for it, unlike hasSeparator, which throws on null.
     */
    public static boolean containsSeparator(String resultKey) {
        return ((resultKey != null) && (resultKey
                .indexOf(separator) > -1));
    }

    public static boolean containsMarker(String word) {
        return word.indexOf(strings[40]) > -1;
    }

    /**
     * Joins words with single spaces, skipping slot 25 words when discardMarker is set. The final
     * trim drops the leading space and also any whitespace at the outer ends of the first and last
     * words.
     */
    public static String joinWords(List<String> allWords, boolean discardMarker) {
        StringBuilder sbuf = new StringBuilder();
        for (Iterator<String> iter = allWords.iterator(); iter.hasNext();) {
            String word = iter.next();

            if (discardMarker && isMarkerWord(word)) {
                continue;
            }

            sbuf.append(" ").append(word);
        }

        return sbuf.toString().trim();
    }

    /**
     * Tokenizes the source and groups words between delimiter tokens, dropping marker words. Each
     * group then fills, in order, the next match of slot 19 in override. Groups beyond the number
     * of placeholders leave the text unchanged.
     */
    public static String expandTemplate(String override,
            String requirementSource) {
        List<String> tokens = tokenize(requirementSource);

        List<String> args = splitIntoGroups(tokens, true);

        String resultStr = override;
        for (Iterator<String> iter = args.iterator(); iter.hasNext();) {
            String replacement = iter.next();

            // replaceFirst reads the replacement as a replacement string, so a backslash or dollar
            // sign in a group is taken as an escape or a group reference.
            resultStr = resultStr.replaceFirst(strings[19],
                    replacement);
        }

        return resultStr;
    }

    /**
     * Copies special, break and empty-marker words as they are. A marker word is copied with
     * emptyPrefix after it and flags a change. Each run of ordinary words collapses into one
     * placeholder, and the words themselves never reach the output.
     */
    public static String formatSentence(List<String> words) {
        StringBuilder tokens = new StringBuilder();
        boolean prepending = false;
        boolean changed = false;
        for (Iterator<String> iter = words.iterator(); iter.hasNext();) {
            String word = iter.next();

            if (isSpecialWord(word) || isBreakWord(word) || isEmptyMarker(word)) {
                tokens.append(" ").append(word);
                prepending = false;
                continue;
            }
            else if (isMarkerWord(word)) {
                tokens.append(" ").append(word)
                        .append(emptyPrefix);

                prepending = false;
                changed = true;
                continue;
            }

            // Only the first ordinary word of a run emits the placeholder: slots 24, 23 and 22
            // when the run follows a marker word, otherwise slot 21.
            if (!prepending) {
                if (changed) {
                    tokens.append(strings[24])
                            .append(strings[23])
                            .append(strings[22]);
                    changed = false;
                }
                else {

                    tokens.append(" ").append(strings[21]);
                }

                prepending = true;
            }
        }

        return tokens.toString().trim();
    }

    /**
     * Collects the words between delimiter tokens into groups, each joined with spaces.
     */
    private static List<String> splitIntoGroups(List<String> words, boolean discardMarker) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder sbuf = new StringBuilder();
        for (Iterator<String> iter = words.iterator(); iter.hasNext();) {
            String word = iter.next();

            // Every delimiter token closes the current group even when it is empty, so two
            // adjacent delimiters add an empty group.
            if (isSpecialWord(word) || isBreakWord(word) || isEmptyMarker(word)) {
                tokens.add(sbuf.toString().trim());
                sbuf = new StringBuilder();
                continue;
            }

            if (discardMarker) {
                if (isMarkerWord(word)) {
                    continue;
                }

            }

            sbuf.append(" ").append(word);
        }

        // Words after the last delimiter become a final group only when at least one was appended.
        if (sbuf.length() > 0) {
            tokens.add(sbuf.toString().trim());
        }

        return tokens;
    }

    /**
     * Splits on emptyPrefix. Even-numbered pieces are split further into words on slot 10, with
     * blank words dropped. Odd-numbered pieces, those between delimiters, are kept whole.
     */
    public static List<String> tokenize(String rawRule) {
        List<String> parts = new ArrayList<String>();

        String[] elements = rawRule.split(emptyPrefix);

        for (int i = 0; i < elements.length; i++) {
            if ((i % 2) == 0) {
                String[] words = elements[i].split(strings[10]);

                for (String word : words) {
                    if (!emptyPrefix.equals(word.trim())) {
                        parts.add(word);
                    }

                }

                continue;
            }

            // Odd pieces are rewrapped with emptyPrefix before and emptySuffix after, which
            // restores their delimiters for later matching.
            parts.add(emptyPrefix + elements[i] + emptySuffix);
        }

        return parts;
    }

    /**
     * Exact, case-sensitive comparison against four table slots and emptyPrefix.
     */
    public static boolean isSpecialWord(String word) {
        if (strings[15].equals(word) ||
                strings[16].equals(word) ||
                strings[13].equals(word) ||
                strings[14].equals(word) ||
                (emptyPrefix.equals(word)) ||
                emptyPrefix.equals(word)) {
            return true;
        }

        return false;

    }

    /**
     * Exact, case-sensitive comparison against slots 36 and 35.
     */
    public static boolean isBreakWord(String word) {
        if (strings[36].equals(word) ||
                strings[35].equals(word)) {
            return true;
        }

        return false;

    }

    public static boolean isEmptyMarker(String word) {

        if (emptyPrefix.equals(word) || emptyPrefix.equals(word)) {
            return (true);
        }

        return (false);

    }

    public static boolean isMarkerWord(String word) {
        return (strings[25].equals(word));
    }

    /**
     * Any exception from parseInt, including the one thrown for null, gives false, so values
     * outside the int range also count as not integer.
     */
    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
        } catch (Exception e) {
            return false;
        }

        return (true);
    }

    /**
     * Case-insensitive comparison with emptyPrefix; null gives false.
     */
    public static boolean isEmptyIgnoreCase(String dataType) {
        return (emptyPrefix.equalsIgnoreCase(dataType));
    }

    public static boolean isNamedKeyword(String word) {
        return strings[34].equalsIgnoreCase(word);

    }

    public static boolean isOtherKeyword(String word) {
        return strings[38].equalsIgnoreCase(word);

    }

    /**
     * Acts only when the named node is an ObjectNode. A missing node, a node of another type, or a
     * list with items is left untouched.
     */
    public static void ensureListNode(String listName, RamlNode nearestCU) {
        Node2<?> object = nearestCU.getNode(listName);
        if (object instanceof ObjectNode) {
            ObjectNode listNode = getListNode(nearestCU,
                    listName);
            // An empty list is removed and an empty ArrayNode of the same name is added through
            // addChild, so later lookups through getCompositeNode find it.
            if (listNode.getItems().isEmpty()) {
                nearestCU.removeNode(listName);

                // Replace the empty object list by an array node of the same name
                ArrayNode compositeNode = new ArrayNode();
                compositeNode.setName(listName);
                nearestCU.addChild(compositeNode);
            }
        }
    }

    /**
     * Walks up from refStartIndex to the first index not in blacklist, caps the result at maxIndex
     * and adds it to blacklist. Repeated calls with one set therefore give distinct values below
     * the cap. Example: blacklist {3, 4}, start 3, max 10 returns 5 and the set becomes {3, 4, 5}.
     */
    public static int allocateIndex(Set<Integer> blacklist, int refStartIndex, int maxIndex) {
        int index = refStartIndex;
        while (true) {
            boolean idIsAvailable = !blacklist.contains(Integer
                    .valueOf(index));
            if (idIsAvailable) {
                if (index >= maxIndex) {
                    index = maxIndex;
                }

                blacklist.add(Integer.valueOf(index));
                break;
            }

            index++;
        }

        return index;
    }

}
