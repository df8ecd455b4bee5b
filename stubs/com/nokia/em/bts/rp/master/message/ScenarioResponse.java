// Stand-in for the outside master library: a base station's answer to a scenario request.
package com.nokia.em.bts.rp.master.message;

public class ScenarioResponse extends BtsMessage {

    private final int status;
    private final String content;

    public ScenarioResponse(int scenarioId, int status, String content) {
        super(scenarioId);
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }
}
