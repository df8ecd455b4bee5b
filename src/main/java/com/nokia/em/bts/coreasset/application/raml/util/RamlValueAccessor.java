package com.nokia.em.bts.coreasset.application.raml.util;

import com.nokia.em.poseidon.frameworks.raml.Attribute;
import com.nokia.em.poseidon.frameworks.raml.Node2;
import com.nokia.em.poseidon.frameworks.raml.ObjectItem;
import com.nokia.em.poseidon.frameworks.raml.ObjectNode;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Reads and writes a value of a managed object by its path: the name of a
 * parameter, or "list/parameter" for a parameter of the first item of a list.
 */
public final class RamlValueAccessor {
    private RamlValueAccessor() {
    }

    /** The value at the path, null when there is none. */
    public static String getValue(RamlNode node, String path) {
        // Only the first slash splits the path: "a/b/c" reads parameter "b/c" of list "a".
        int slash = path.indexOf('/');
        Attribute attribute;
        if (slash < 0) {
            attribute = node.getAttribute(path);
        } else {
            Node2<?> list = node.getItem(path.substring(0, slash));
            // A missing list, an item that is not a list, and an empty list all read as null.
            if (!(list instanceof ObjectNode) || list.getSize() == 0) {
                return null;
            }
            attribute = ((ObjectNode) list).getItems().get(0).getAttribute(path.substring(slash + 1));
        }
        return attribute == null ? null : attribute.getValue();
    }

    /** Sets the value at the path, adding the parameter, list or item that is missing. */
    public static void setValue(RamlNode node, String path, String value) {
        int slash = path.indexOf('/');
        if (slash < 0) {
            node.setAttribute(path, value);
            return;
        }
        Node2<?> item = node.getItem(path.substring(0, slash));
        ObjectNode list;
        if (item instanceof ObjectNode) {
            list = (ObjectNode) item;
        } else {
            // The new list takes the name before the slash.
            list = new ObjectNode();
            list.setName(path.substring(0, slash));
            node.addItem(list);
        }
        // An empty list gets one item, so the write always lands in item 0.
        if (list.getSize() == 0) {
            list.addItem(new ObjectItem());
        }
        // Only the first item is written. Further items are left as they are.
        list.getItems().get(0).addAttribute(new Attribute(path.substring(slash + 1), value));
    }
}
