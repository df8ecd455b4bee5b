// Stand-in for the outside RAML library: one parameter (a <p> element) with its name and value.
package com.nokia.em.poseidon.frameworks.raml;

import com.nokia.em.poseidon.frameworks.raml.metadata.FieldMetadata;

import java.util.List;
import java.util.Objects;

public class Attribute {
    private String name;
    private String value;

    /** @param name the parameter name; null for a value of an {@link ArrayNode} */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Attribute(String name, int value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The value as a whole number; throws NumberFormatException when it is none. */
    public int getIntValue() {
        return Integer.parseInt(value.trim());
    }

    /** The RAML files read here carry no metadata. */
    public FieldMetadata getMetadata() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Attribute)) {
            return false;
        }
        Attribute attribute = (Attribute) other;
        return Objects.equals(name, attribute.name) && Objects.equals(value, attribute.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }

    void writeXml(StringBuilder out, String indent) {
        out.append(indent).append("<p");
        if (name != null) {
            out.append(" name=\"").append(RamlFileParser.escape(name)).append('"');
        }
        out.append('>').append(RamlFileParser.escape(value)).append("</p>\n");
    }

    // helpers for the ordered attribute lists of RamlNode and ObjectItem; names are unique in a list

    static Attribute find(List<Attribute> attributes, String name) {
        for (Attribute attribute : attributes) {
            if (Objects.equals(attribute.getName(), name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Replaces the attribute of the same name in its place, or appends the attribute. */
    static void put(List<Attribute> attributes, Attribute attribute) {
        for (int i = 0; i < attributes.size(); i++) {
            if (Objects.equals(attributes.get(i).getName(), attribute.getName())) {
                attributes.set(i, attribute);
                return;
            }
        }
        attributes.add(attribute);
    }

    static void remove(List<Attribute> attributes, String name) {
        attributes.removeIf(attribute -> Objects.equals(attribute.getName(), name));
    }
}
