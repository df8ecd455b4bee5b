// Stand-in for the outside master library: a scenario request sent to a base station.
package com.nokia.em.bts.rp.master.message;

import org.json.JSONObject;

/**
 * A request of one kind with its fields, as it goes on the wire:
 * (id, content) is a "message", (id, content, type) a "raw" scenario,
 * (id, linkId, group, type) an "alarm" request.
 */
public class ScenarioRequest extends BtsMessage {

    private final String kind;
    private final JSONObject fields;

    public ScenarioRequest(int scenarioId, String kind, JSONObject fields) {
        super(scenarioId);
        this.kind = kind;
        this.fields = fields == null ? new JSONObject() : fields;
    }

    public ScenarioRequest(int scenarioId, String content) {
        this(scenarioId, "message", new JSONObject().put("content", content));
    }

    public ScenarioRequest(int scenarioId, String content, ConnectionType connectionType) {
        this(scenarioId, "raw", new JSONObject().put("content", content)
                .put("connection", connectionType == null ? null : connectionType.name()));
    }

    public ScenarioRequest(int scenarioId, int linkId, int group, int type) {
        this(scenarioId, "alarm", new JSONObject().put("linkId", linkId).put("group", group).put("type", type));
    }

    public String getKind() {
        return kind;
    }

    public JSONObject getFields() {
        return fields;
    }
}
