// Stand-in for the outside scenario library: the base station reset scenario.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import org.json.JSONObject;

/** Wire: "reset" {verifyAfter, skipRfOff}; events "progress" {percent}; then a response (0 = done). */
class ResetScenario extends Scenario {

    private final ScenarioListener listener;
    private final boolean verifyAfter;
    private final boolean skipRfOff;

    ResetScenario(BtsConnection connection, ScenarioListener listener, boolean verifyAfter, boolean skipRfOff) {
        super(connection);
        this.listener = listener;
        this.verifyAfter = verifyAfter;
        this.skipRfOff = skipRfOff;
    }

    @Override
    protected boolean request() {
        send("reset", new JSONObject().put("verifyAfter", verifyAfter).put("skipRfOff", skipRfOff));
        return true;
    }

    @Override
    protected void follow() {
        while (true) {
            JSONObject answer = next();
            if (isStopped()) {
                return;
            }
            if (answer == null) {
                listener.onError(NO_ANSWER);
                return;
            }
            if (isEvent(answer, "progress")) {
                listener.onStatus(answer.optInt("percent"));
                continue;
            }
            int code = resultCode(answer);
            if (code == 0) {
                listener.onCompleted();
            } else if (code == ERROR_ANSWER) {
                listener.onError(code);
            } else {
                listener.onFailed(code);
            }
            return;
        }
    }
}
