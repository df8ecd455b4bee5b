package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.raml;

import java.util.ArrayList;
import java.util.List;

/**
 * A managed object class described by the rules file: its name, description
 * and parameters.
 */
public class RamlEntity {
    private String name;
    private String description;
    /**
     * Kept in the order added. Duplicates are not removed.
     */
    private List<RamlParameter> parameters = new ArrayList<RamlParameter>();

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addParameter(RamlParameter parameter) {
        parameters.add(parameter);
    }
}
