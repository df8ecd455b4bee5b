// Stand-in for the outside RAML library: a typed parameter value.
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

public class ParameterValue {
    private final Object value;

    public ParameterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
