// Stand-in for the outside master library: a base station's confirmation that it took a request on.
package com.nokia.em.bts.rp.master.message;

public class BtsStatusMessage extends BtsMessage {

    private final boolean success;

    public BtsStatusMessage(int scenarioId, boolean success) {
        super(scenarioId);
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
