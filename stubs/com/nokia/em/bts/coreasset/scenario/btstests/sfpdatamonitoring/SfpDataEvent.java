// Stand-in for the outside scenario library: one set of SFP data sent by the base station.
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

import org.w3c.dom.Node;

public class SfpDataEvent {

    private final Node node;

    /** The node's text content is the data document as the base station sent it. */
    public SfpDataEvent(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
