// Stand-in for the outside RAML library: a named list (a <list> element) of a managed object.
package com.nokia.em.poseidon.frameworks.raml;

import com.nokia.em.poseidon.frameworks.raml.metadata.FieldMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class Node2<T> {
    private String name;
    private final List<T> items = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Number of entries in the list. */
    public int getSize() {
        return items.size();
    }

    /** The entries, as a copy: callers may change the list while they iterate. */
    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    public void addItem(T item) {
        items.add(item);
    }

    /** Removes this very entry (not an equal one). */
    public void removeItem(T item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                items.remove(i);
                return;
            }
        }
    }

    /** The RAML files read here carry no metadata. */
    public FieldMetadata getMetadata() {
        return null;
    }

    /** Nothing here asks a list for the managed object that holds it, so it is not kept. */
    public void setParent(RamlNode parent) {
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Node2<?> node = (Node2<?>) other;
        return Objects.equals(name, node.name) && items.equals(node.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, items);
    }

    abstract void writeEntry(StringBuilder out, T item, String indent);

    void writeXml(StringBuilder out, String indent) {
        out.append(indent).append("<list name=\"").append(RamlFileParser.escape(name)).append('"');
        if (items.isEmpty()) {
            out.append("/>\n");
            return;
        }
        out.append(">\n");
        for (T item : items) {
            writeEntry(out, item, indent + "  ");
        }
        out.append(indent).append("</list>\n");
    }
}
