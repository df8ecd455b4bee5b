/*
 * Copies parameter values from the antenna units of a BtsConfiguration into a RAML node tree,
 * using rules that each subclass supplies through createRules. The rules are grouped first by rule
 * name, which is used as the unit key for configuration.getUnits, and then by the part of the rule
 * path before the split pattern. For every unit in a group, a matching child node is looked up in
 * the target tree, and each rule compares the unit's value with the node's value. A rule writes
 * the unit value into the node when the two differ and all of the rule's conditions pass.
 * synchronize returns true if at least one rule wrote a value.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.SyncHelper;
import com.nokia.em.bts.coreasset.application.raml.util.RamlValueAccessor;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.util.ValueValidator;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public abstract class SiteconfSynchronizer implements Synchronizer {
    /**
     * Filled once by the constructor and read again on every synchronize call through groupRules.
     */
    private List<SyncRule<?>> rules = new ArrayList<SyncRule<?>>();
    // XOR-encoded texts, decoded once at class load
    private static final String[] strings = { decode(""), decode("") };

    /**
     * createRules runs inside this constructor, before any subclass instance fields are
     * initialized, so an override must not depend on those fields.
     */
    public SiteconfSynchronizer() {
        List<SyncRule<?>> createdRules = createRules();
        createdRules.forEach(rule -> rules.add(rule));
    }

    protected abstract List<SyncRule<?>> createRules();

    /**
     * Builds a nested map: the outer key is the rule name, and the inner key is getKey, meaning
     * the path text before the split pattern. Rules that share both keys end up in the same list.
     */
    private Map<String, Map<String, List<SyncRule<?>>>> groupRules() {
        return rules.stream()
            .collect(Collectors.groupingBy(rule -> rule.name, Collectors.groupingBy(SyncRule::getKey)));
    }

    @Override
    public boolean synchronize(BtsConfiguration configuration, RamlNode targetRoot) {
        try {
            return SyncHelper.anyMatchEntry(groupRules(), (key, groupedRules) ->
                syncConfig(key, targetRoot, configuration, groupedRules));
        } catch (Exception e) {
            Logger.getLogger(SiteconfSynchronizer.class).error(strings[1], e);
            return false;
        }
    }

    private boolean syncConfig(String key, RamlNode targetRoot, BtsConfiguration configuration,
                               Map<String, List<SyncRule<?>>> groupedRules) {
        // Each unit returned for the key is run against every inner group. Because
        // SyncHelper.anyMatch does not short-circuit, every unit is processed even after an
        // earlier one returned true.
        return SyncHelper.anyMatch(configuration.getUnits(key), unit ->
            syncEntries(groupedRules, targetRoot, unit));
    }

    private boolean syncEntries(Map<String, List<SyncRule<?>>> groupedRules,
                                RamlNode targetRoot, AntennaUnit unit) {
        return SyncHelper.anyMatchEntry(groupedRules, (objectPath, rules) ->
            syncEntry(targetRoot, unit, objectPath, rules));
    }

    /**
     * When no child in the target tree matches the unit, none of the group's rules run and the
     * result is false.
     */
    private boolean syncEntry(RamlNode targetRoot, AntennaUnit unit,
                              String objectPath, List<SyncRule<?>> rules) {
        RamlNode targetEntry = findMatch(unit, targetRoot, objectPath);
        return targetEntry == null ? false : SyncHelper.anyMatch(rules, rule ->
                applyRule(unit, targetEntry, rule));
    }

    /**
     * With an empty condition list, allMatch is true, so only the equality check decides. For
     * example, a source of "5" and a target of "3" are unequal, so the writer stores "5" and the
     * method returns true. A source of "3" and a target of "3" cause no write.
     */
    private <T> boolean applyRule(AntennaUnit unit, RamlNode targetEntry, SyncRule<T> rule) {
        T source = rule.sourceReader.apply(unit);
        T target = rule.targetReader.apply(targetEntry);
        if (!rule.equality.test(source, target) &&
            rule.conditions.stream().allMatch(condition -> condition.test(source, target))) {
            rule.writer.accept(targetEntry, source);
            return true;
        }
        return false;
    }

    /**
     * Uses only the last segment of objectPath as the child type, so "a/b/c" becomes "c". A path
     * with no '/' is used whole, because lastIndexOf returns -1 and the substring starts at 0.
     * Returns the first child the filter accepts, or null when there is none or when the unit has
     * no name.
     */
    private RamlNode findMatch(AntennaUnit unit, RamlNode targetRoot, String objectPath) {
        return targetRoot
            .getChildren(objectPath.substring(objectPath.lastIndexOf('/') + 1))
            .stream()
            .filter(child -> {
                String name = unit.getName();
                if (name == null || !(name.equals(child.getName()) ||
                            name.startsWith(child.getName() + ""))) {
                    return false;
                }
                return true;
            })
            .findFirst()
            .orElse(null);
    }

    /**
     * An invalid value is replaced by an empty string, so the rule compares and writes that string
     * instead of the raw value.
     */
    protected Function<AntennaUnit, String> valueReader(String parameter) {
        return unit -> {
            String value = unit.getValue(parameter);
            return ValueValidator.isValid(value) ? value : "";
        };
    }

    protected SyncRule<String> stringRule(String friendlyName, String sourceParameter,
                                          String targetPath) {
        return rule(friendlyName, valueReader(sourceParameter), targetPath);
    }

    /**
     * targetPath must split into at least two parts on strings[0], otherwise reading index 1
     * throws. That second part is the node-relative path used by both the reader and the writer.
     * SyncRule.counter only advances while ToolBase.flag is nonzero.
     */
    protected SyncRule<String> rule(String friendlyName,
                                    Function<AntennaUnit, String> sourceReader, String targetPath,
                                    BiPredicate<String, String>... conditions) {
        int counter = SyncRule.counter;
        SyncRule<String> rule = new SyncRule<>(friendlyName);
        rule.sourceReader = sourceReader;
        rule.setPath(targetPath);
        String nodePath = targetPath.split(strings[0])[1];
        rule.targetReader = node -> RamlValueAccessor.getValue(node, nodePath);
        rule.writer = (node, value) -> RamlValueAccessor.setValue(node, nodePath, value);
        if (conditions != null) {
            Stream.of(conditions).forEach(condition -> rule.addCondition(condition));
        }
        if (ToolBase.flag != 0) {
            counter++;
            SyncRule.counter = counter;
        }
        return rule;
    }

    /**
     * Each character is XORed with one of five keys, chosen by its index modulo 5, and the result
     * is interned.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The rule name groups units, the path gives the key and the target location, the readers and
     * writer move values, and the equality test plus the extra conditions decide whether a write
     * happens.
     */
    protected static class SyncRule<T> {
        private String name;
        private String path;
        private Function<AntennaUnit, T> sourceReader;
        private Function<RamlNode, T> targetReader;
        private BiConsumer<RamlNode, T> writer;
        private BiPredicate<T, T> equality;
        private List<BiPredicate<T, T>> conditions = new ArrayList<>();
        public static int counter;
        private static final String splitPattern = decode("");

        /**
         * The default equality treats two nulls as equal and otherwise uses equals. It can be
         * replaced through setEquality.
         */
        public SyncRule(String name) {
            this.name = name;
            equality = (v1, v2) -> v1 == null ? v2 == null : v1.equals(v2);
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * setPath must have been called first; if path is still null, split throws a
         * NullPointerException.
         */
        public String getKey() {
            return path.split(splitPattern)[0];
        }

        public void setSourceReader(Function<AntennaUnit, T> sourceReader) {
            this.sourceReader = sourceReader;
        }

        public void setTargetReader(Function<RamlNode, T> targetReader) {
            this.targetReader = targetReader;
        }

        public void setEquality(BiPredicate<T, T> equality) {
            this.equality = equality;
        }

        public void setWriter(BiConsumer<RamlNode, T> writer) {
            this.writer = writer;
        }

        public void addCondition(BiPredicate<T, T> condition) {
            conditions.add(condition);
        }

        @Override
        public String toString() {
            return path;
        }

        private static String decode(String text) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 19;
                        break;
                    case 3:
                        key = 90;
                        break;
                    default:
                        key = 19;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
