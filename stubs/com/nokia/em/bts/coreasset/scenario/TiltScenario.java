// Stand-in for the outside scenario library: the antenna tilt and tilt range scenarios.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import org.json.JSONObject;

/**
 * Wire: "tilt" {unit, subunit, tilt} or "tiltrange" {unit, minTilt, maxTilt}; a response
 * (0 = set; else refused). The base station then sends a tilt status notification.
 */
class TiltScenario extends Scenario {

    private final AntennaTiltListener listener;
    private final String kind;
    private final JSONObject fields;

    TiltScenario(BtsConnection connection, AntennaTiltListener listener, String kind, JSONObject fields) {
        super(connection);
        this.listener = listener;
        this.kind = kind;
        this.fields = fields;
    }

    @Override
    protected boolean request() {
        send(kind, fields);
        return true;
    }

    @Override
    protected void follow() {
        JSONObject answer = next();
        if (isStopped()) {
            return;
        }
        if (answer == null) {
            listener.onTiltError(NO_ANSWER);
        } else if (resultCode(answer) == 0) {
            listener.onTiltDone();
        } else {
            listener.onTiltError(resultCode(answer));
        }
    }
}
