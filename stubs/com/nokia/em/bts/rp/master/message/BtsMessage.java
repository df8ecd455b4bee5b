// Stand-in for the outside master library: a message exchanged with a base station within one scenario.
package com.nokia.em.bts.rp.master.message;

public abstract class BtsMessage {

    /** The link a raw scenario is meant for. */
    public enum ConnectionType {
        BTS, TRS
    }

    private final int scenarioId;

    protected BtsMessage(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public int getScenarioId() {
        return scenarioId;
    }
}
