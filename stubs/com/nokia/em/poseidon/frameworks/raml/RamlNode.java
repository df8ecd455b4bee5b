// Stand-in for the outside RAML library: in-memory model of a managed object.
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One managed object: its class, distName, version, id and operation status, its ordered
 * parameters ({@code <p>}) and its lists ({@code <list>}). The object belongs to a model
 * ({@link RamlElement}, one {@code <cmData>}); its children and parent are the objects of that
 * model below and above it in the distName hierarchy ("A-1/B-2" is below "A-1").
 */
public class RamlNode {
    private String className;
    private String distName;
    private String version;
    private String id;
    private String status;
    private final List<Attribute> attributes = new ArrayList<>();
    private final List<Node2<?>> items = new ArrayList<>();
    RamlElement model;

    public RamlNode(String distName, String className, RamlNode parent) {
        this(distName, className, null, parent);
    }

    /** @param parent when not null, the new object joins the parent's model */
    public RamlNode(String distName, String className, String version, RamlNode parent) {
        this.distName = distName;
        this.className = className;
        this.version = version;
        if (parent != null) {
            parent.getChildList().addNode(this);
        }
    }

    // identity

    /** The distName of the object. */
    public String getName() {
        return distName;
    }

    /** Sets the distName of the object. */
    public void setIdentifier(String distName) {
        this.distName = distName;
    }

    /** Sets the distName of the object; same as {@link #setIdentifier(String)}. */
    public void setText(String distName) {
        setIdentifier(distName);
    }

    /** The last part of the distName ("B-2" for "A-1/B-2"). */
    public String getLocalName() {
        return distName.substring(distName.lastIndexOf('/') + 1);
    }

    public String getClassName() {
        return className;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The id of the object; its distName when the object has no id. */
    public String getId() {
        return id == null || id.isEmpty() ? distName : id;
    }

    void setId(String id) {
        this.id = id;
    }

    /** The operation of the object (written as its "operation"), null when none. */
    public void setStatus(String status) {
        this.status = status;
    }

    // parameters

    /** The parameters in order, as a copy. */
    public List<Attribute> getAttributes() {
        return new ArrayList<>(attributes);
    }

    /** The parameter of that name, or null. */
    public Attribute getAttribute(String name) {
        return Attribute.find(attributes, name);
    }

    /** Adds the parameter; one of the same name is replaced in its place. */
    public void addAttribute(Attribute attribute) {
        Attribute.put(attributes, attribute);
    }

    /** Same as {@link #addAttribute(Attribute)}. */
    public void addChild(Attribute attribute) {
        addAttribute(attribute);
    }

    /** Sets the value of the parameter of that name, adding the parameter when missing. */
    public void setAttribute(String name, String value) {
        Attribute attribute = getAttribute(name);
        if (attribute == null) {
            addAttribute(new Attribute(name, value));
        } else {
            attribute.setValue(value);
        }
    }

    public void removeAttribute(String name) {
        Attribute.remove(attributes, name);
    }

    public void clearAttributes() {
        attributes.clear();
    }

    // lists

    /** The lists in order, as a copy. */
    public List<Node2<?>> getItems() {
        return new ArrayList<>(items);
    }

    /** The list of that name, or null. */
    public Node2<?> getItem(String name) {
        for (Node2<?> item : items) {
            if (Objects.equals(item.getName(), name)) {
                return item;
            }
        }
        return null;
    }

    /** Same as {@link #getItem(String)}. */
    public Node2<?> getNode(String name) {
        return getItem(name);
    }

    /** Adds the list; a list of the same name is replaced in its place. */
    public void addItem(Node2<?> item) {
        for (int i = 0; i < items.size(); i++) {
            if (Objects.equals(items.get(i).getName(), item.getName())) {
                items.set(i, item);
                return;
            }
        }
        items.add(item);
    }

    /** Same as {@link #addItem(Node2)}. */
    public void addChild(Node2<?> item) {
        addItem(item);
    }

    public void removeItem(String name) {
        items.removeIf(item -> Objects.equals(item.getName(), name));
    }

    /** Same as {@link #removeItem(String)}. */
    public void removeNode(String name) {
        removeItem(name);
    }

    public void clearItems() {
        items.clear();
    }

    // place in the model

    /** The model (one {@code <cmData>}) the object belongs to, null when none. */
    public RamlElement getModel() {
        return model;
    }

    /**
     * The model that holds this object and its children; an object without a model gets a new one.
     * Objects added to it are children of this object when their distName is below this one's.
     */
    public RamlElement getChildList() {
        if (model == null) {
            new RamlElement().addNode(this);
        }
        return model;
    }

    /** The nearest object of the model above this one in the distName hierarchy, or null. */
    public RamlNode getParent() {
        RamlNode parent = null;
        if (model != null) {
            for (RamlNode node : model.getNodes()) {
                if (node != this && isBelow(this, node)
                        && (parent == null || node.distName.length() > parent.distName.length())) {
                    parent = node;
                }
            }
        }
        return parent;
    }

    /** All objects of the model below this one (at any depth), in model order. */
    public List<RamlNode> getChildren() {
        List<RamlNode> children = new ArrayList<>();
        if (model != null) {
            for (RamlNode node : model.getNodes()) {
                if (node != this && isBelow(node, this)) {
                    children.add(node);
                }
            }
        }
        return children;
    }

    /** The objects below this one that are of the given class. */
    public List<RamlNode> getChildren(String className) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode node : getChildren()) {
            if (Objects.equals(node.className, className)) {
                children.add(node);
            }
        }
        return children;
    }

    /** The objects below this one of the given class whose distName ends in "class-instance". */
    public List<RamlNode> getChildren(String className, String instance) {
        List<RamlNode> children = new ArrayList<>();
        for (RamlNode node : getChildren(className)) {
            if (node.getLocalName().equals(className + "-" + instance)) {
                children.add(node);
            }
        }
        return children;
    }

    /** This object, when it is of the given class, followed by the objects below it of that class. */
    public List<RamlNode> findNodes(String className) {
        List<RamlNode> nodes = new ArrayList<>();
        if (Objects.equals(this.className, className)) {
            nodes.add(this);
        }
        nodes.addAll(getChildren(className));
        return nodes;
    }

    private static boolean isBelow(RamlNode node, RamlNode ancestor) {
        return node.distName != null && ancestor.distName != null
                && node.distName.startsWith(ancestor.distName + "/");
    }

    // XML

    /** This object as a {@code <managedObject>} element. */
    public String toXml() {
        StringBuilder out = new StringBuilder();
        writeXml(out, "");
        return out.toString();
    }

    void writeXml(StringBuilder out, String indent) {
        out.append(indent).append("<managedObject");
        out.append(" class=\"").append(RamlFileParser.escape(className)).append('"');
        out.append(" distName=\"").append(RamlFileParser.escape(distName)).append('"');
        writeXmlAttribute(out, "version", version);
        writeXmlAttribute(out, "id", id);
        writeXmlAttribute(out, "operation", status);
        if (attributes.isEmpty() && items.isEmpty()) {
            out.append("/>\n");
            return;
        }
        out.append(">\n");
        for (Attribute attribute : attributes) {
            attribute.writeXml(out, indent + "  ");
        }
        for (Node2<?> item : items) {
            item.writeXml(out, indent + "  ");
        }
        out.append(indent).append("</managedObject>\n");
    }

    private static void writeXmlAttribute(StringBuilder out, String name, String value) {
        if (value != null && !value.isEmpty()) {
            out.append(' ').append(name).append("=\"").append(RamlFileParser.escape(value)).append('"');
        }
    }

    @Override
    public String toString() {
        return className + " " + distName;
    }
}
