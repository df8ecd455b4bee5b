// Stand-in for the outside RAML library: the model of one <cmData> block, holding its managed objects.
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The managed objects of one {@code <cmData>} in file order, with the attributes of the file's
 * {@code <raml>} element ("data") and of the {@code <cmData>} element ("properties").
 * An object belongs to one model at a time.
 */
public class RamlElement {
    private final List<RamlNode> nodes = new ArrayList<>();
    private final Map<String, String> data = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    /** All managed objects in order, as a copy. */
    public List<RamlNode> getNodes() {
        return new ArrayList<>(nodes);
    }

    /** The managed objects of the given class, in order. */
    public List<RamlNode> getChildren(String className) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode node : nodes) {
            if (Objects.equals(node.getClassName(), className)) {
                children.add(node);
            }
        }
        return children;
    }

    /** Adds the object at the end of this model, taking it out of the model it belonged to. */
    public void addNode(RamlNode node) {
        if (node.model == this && nodes.contains(node)) {
            return;
        }
        takeOver(node);
        nodes.add(node);
    }

    /**
     * Makes the object the model's object for its distName: it takes the place of another object
     * of the same distName, or is added when there is none.
     */
    public void updateNode(RamlNode node) {
        if (node.model == this && nodes.contains(node)) {
            return;
        }
        for (int i = 0; i < nodes.size(); i++) {
            if (Objects.equals(nodes.get(i).getName(), node.getName())) {
                takeOver(node);
                nodes.set(i, node).model = null;
                return;
            }
        }
        addNode(node);
    }

    private void takeOver(RamlNode node) {
        if (node.model != null) {
            node.model.nodes.remove(node);
        }
        node.model = this;
    }

    /** The attributes of the {@code <raml>} element, as a copy. */
    public Map<String, String> getData() {
        return new LinkedHashMap<>(data);
    }

    public void addData(Map<String, String> entries) {
        data.putAll(entries);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    /** The whole model as a RAML document. */
    public String toXml() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.append("<raml");
        writeXmlAttributes(out, data);
        out.append(">\n  <cmData");
        writeXmlAttributes(out, properties);
        out.append(">\n");
        for (RamlNode node : nodes) {
            node.writeXml(out, "    ");
        }
        out.append("  </cmData>\n</raml>\n");
        return out.toString();
    }

    /** Entries without a name cannot be written as XML attributes and are left out. */
    private static void writeXmlAttributes(StringBuilder out, Map<String, String> attributes) {
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                out.append(' ').append(entry.getKey()).append("=\"")
                        .append(RamlFileParser.escape(entry.getValue())).append('"');
            }
        }
    }
}
