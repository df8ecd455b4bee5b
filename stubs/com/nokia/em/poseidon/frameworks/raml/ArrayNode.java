// Stand-in for the outside RAML library: a list of plain values (<list name=".."><p>v</p>...</list>).
package com.nokia.em.poseidon.frameworks.raml;

public class ArrayNode extends Node2<Attribute> {

    /** Same as {@link #addItem(Object)}. */
    public void addAttribute(Attribute value) {
        addItem(value);
    }

    @Override
    void writeEntry(StringBuilder out, Attribute value, String indent) {
        out.append(indent).append("<p>").append(RamlFileParser.escape(value.getValue())).append("</p>\n");
    }
}
