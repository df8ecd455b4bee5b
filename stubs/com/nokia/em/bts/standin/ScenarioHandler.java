// Stand-in for the base station: handles the requests of one scenario kind.
package com.nokia.em.bts.standin;

import org.json.JSONObject;

public interface ScenarioHandler {

    /** Handles one request; runs on its own thread. An exception becomes an error reply for the scenario. */
    void handle(StandInSession session, int scenario, JSONObject request) throws Exception;
}
