// Stand-in for the outside RAML library: helpers for parameter values.
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

public final class ValueUtils {

    private ValueUtils() {
    }

    /** True when the value equals the given special value; never true when there is none (null). */
    public static boolean matches(double value, Double specialValue) {
        return specialValue != null && Double.compare(value, specialValue) == 0;
    }
}
