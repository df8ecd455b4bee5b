// Stand-in for the outside RAML library: one <item> of a list, holding named parameters.
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

public class ObjectItem {
    private final List<Attribute> attributes = new ArrayList<>();

    /** The parameter of that name, or null. */
    public Attribute getAttribute(String name) {
        return Attribute.find(attributes, name);
    }

    /** Adds the parameter; one of the same name is replaced in its place. */
    public void addAttribute(Attribute attribute) {
        Attribute.put(attributes, attribute);
    }

    public void removeAttribute(String name) {
        Attribute.remove(attributes, name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectItem && attributes.equals(((ObjectItem) other).attributes);
    }

    @Override
    public int hashCode() {
        return attributes.hashCode();
    }

    void writeXml(StringBuilder out, String indent) {
        out.append(indent).append("<item>\n");
        for (Attribute attribute : attributes) {
            attribute.writeXml(out, indent + "  ");
        }
        out.append(indent).append("</item>\n");
    }
}
