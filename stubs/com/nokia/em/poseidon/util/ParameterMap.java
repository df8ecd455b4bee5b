// Stand-in for the outside runtime library: command-line options "-name value..." by name.
package com.nokia.em.poseidon.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParameterMap extends HashMap<String, List<String>> {

    private static final long serialVersionUID = 1L;

    public ParameterMap() {
    }

    /**
     * Reads "-name value..." groups: the name is the token without its dash, the values are
     * the tokens up to the next name. A negative number counts as a value, not as a name.
     * A repeated name adds its values to the earlier ones. Tokens before the first name are
     * not kept.
     */
    public ParameterMap(String[] args) {
        List<String> values = null;
        for (String arg : args) {
            if (isName(arg)) {
                values = computeIfAbsent(arg.substring(1), name -> new ArrayList<>());
            } else if (values != null) {
                values.add(arg);
            }
        }
    }

    private static boolean isName(String arg) {
        if (!arg.startsWith("-")) {
            return false;
        }
        try {
            Double.parseDouble(arg);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** First value of the name, or null when the name is absent or has no value. */
    public String getValue(String name) {
        List<String> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String getOption(String name) {
        return getValue(name);
    }

    public String getParameter(String name) {
        return getValue(name);
    }

    public String getString(String name) {
        return getValue(name);
    }

    public boolean hasOption(String name) {
        return containsKey(name);
    }

    public boolean hasParameter(String name) {
        return containsKey(name);
    }

    public boolean isSet(String name) {
        return containsKey(name);
    }

    /** True for a name given alone or with the value "true". */
    public boolean getBoolean(String name) {
        List<String> values = get(name);
        if (values == null) {
            return false;
        }
        return values.isEmpty() || Boolean.parseBoolean(values.get(0));
    }
}
