// Stand-in for the outside master library: a base station's error answer to a scenario request.
package com.nokia.em.bts.rp.master.message;

public class ErrorResponse extends BtsMessage {

    private final String content;

    public ErrorResponse(int scenarioId, String content) {
        super(scenarioId);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
