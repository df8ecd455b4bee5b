package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml;

/**
 * A parameter of a managed object class described by the rules file: its type,
 * title and default value (null when it has none).
 */
public class RamlParameter {
    private String type;
    private String title;
    private String defaultValue;

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null stands for no default. ValueDecoder.decodeValue gives null for blank text.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
