/*
 * Provides "any element matches" helpers for collections and map entries. It also holds public
 * constants decoded at class load and the shared enabled flag.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util;

import java.util.Collection;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public class SyncHelper {
    public static final String separator = decode("");
    public static final String marker = decode("");
    // shared flag, toggled by ParseResult and read by RamlParser's loops
    public static boolean enabled = false;

    /**
     * The reduce places predicate.apply(b) before the ||, so the predicate runs on every element
     * and never stops early. For [x, y] with x true, the result becomes true after x and y is
     * still evaluated. This matters when the predicate writes values, as applyRule does. An empty
     * collection gives false.
     */
    public static <T> boolean anyMatch(Collection<T> list, Function<T, Boolean> predicate) {
        return list.stream().reduce(false, (a, b) -> predicate.apply(b) || a, (a, b) -> a || b);
    }

    /**
     * Calls the predicate with each entry's key and value, so it inherits anyMatch's full,
     * non-short-circuit evaluation.
     */
    public static <U, V> boolean anyMatchEntry(Map<U, V> map, BiFunction<U, V, Boolean> predicate) {
        return anyMatch(map.entrySet(), entry -> predicate.apply(entry.getKey(), entry.getValue()));
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
