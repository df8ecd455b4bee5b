// Stand-in for the outside RAML library: description of one parameter or list of a managed object.
package com.nokia.em.poseidon.frameworks.raml.metadata;

import com.nokia.em.poseidon.frameworks.raml.metadata.values.RelativeRange;

public class FieldMetadata {
    private final String name;
    private final boolean required;
    private final boolean preserved;
    private final RelativeRange range;

    public FieldMetadata(String name, boolean required, boolean preserved, RelativeRange range) {
        this.name = name;
        this.required = required;
        this.preserved = preserved;
        this.range = range;
    }

    public String getName() {
        return name;
    }

    /** True when the field must always be present in its managed object. */
    public boolean isRequired() {
        return required;
    }

    /** True when the field keeps its current value when a new configuration is merged in. */
    public boolean isPreserved() {
        return preserved;
    }

    /** The value range of the field, null when it has none. */
    public RelativeRange getRange() {
        return range;
    }
}
