// Stand-in for the outside RAML library: a list of items (<list name=".."><item>...</item>...</list>).
package com.nokia.em.poseidon.frameworks.raml;

import java.util.List;

public class ObjectNode extends Node2<ObjectItem> {

    /** Same as {@link #getItems()}. */
    public List<ObjectItem> getObjectItems() {
        return getItems();
    }

    @Override
    void writeEntry(StringBuilder out, ObjectItem item, String indent) {
        item.writeXml(out, indent);
    }
}
