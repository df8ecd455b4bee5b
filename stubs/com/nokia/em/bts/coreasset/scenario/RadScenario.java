// Stand-in for the outside scenario library: the RAD parameter change scenario.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.util.Map;

import org.json.JSONObject;

/** Wire: "rad" {rad, mode, addresses: {llr: address}}; a response (0 = changed, 1 = bad address, 2 = bad mode). */
class RadScenario extends Scenario {

    private final ScenarioListener listener;
    private final String rad;
    private final int mode;
    private final Map<Long, Long> addresses;

    RadScenario(BtsConnection connection, ScenarioListener listener, String rad, int mode, Map<Long, Long> addresses) {
        super(connection);
        this.listener = listener;
        this.rad = rad;
        this.mode = mode;
        this.addresses = addresses;
    }

    @Override
    protected boolean request() {
        JSONObject list = new JSONObject();
        if (addresses != null) {
            for (Map.Entry<Long, Long> entry : addresses.entrySet()) {
                list.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        send("rad", new JSONObject().put("rad", rad == null ? "" : rad).put("mode", mode).put("addresses", list));
        return true;
    }

    @Override
    protected void follow() {
        JSONObject answer = next();
        if (isStopped()) {
            return;
        }
        if (answer == null) {
            listener.onEvent(ScenarioRunner2.RAD_NO_ANSWER);
            return;
        }
        switch (resultCode(answer)) {
            case 0:
                listener.onEvent(ScenarioRunner2.RAD_CHANGED);
                break;
            case 1:
                listener.onEvent(ScenarioRunner2.RAD_BAD_ADDRESS);
                break;
            case 2:
                listener.onEvent(ScenarioRunner2.RAD_BAD_MODE);
                break;
            default:
                listener.onEvent(resultCode(answer));
                break;
        }
    }
}
