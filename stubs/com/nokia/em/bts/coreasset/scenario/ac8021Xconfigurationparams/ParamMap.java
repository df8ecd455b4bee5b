// Stand-in for the outside scenario library: 802.1X parameters read from an XML node.
package com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class ParamMap {

    private final Map<ParamName, String> parameters = new LinkedHashMap<>();

    /** Each child element of the node is one parameter: its name and its text. */
    public ParamMap(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                parameters.put(ParamName.of(name), child.getTextContent().trim());
            }
        }
    }

    public Map<ParamName, String> getParameters() {
        return parameters;
    }
}
