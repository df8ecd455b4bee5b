// Stand-in for the outside scenario library: one scenario run on a base station over its connection.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsStatusMessage;
import com.nokia.em.bts.rp.master.message.ErrorResponse;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scenario sends its request to the base station and turns the answers into calls of its
 * listener. Answers are read as JSON objects in the wire form: {"op":"response","status","content"},
 * {"op":"error","content"}, {"op":"status","success"} or {"op":"event","event", ...}.
 */
public abstract class Scenario {

    /** Code given to a listener when no answer came in time or the connection was lost. */
    public static final int NO_ANSWER = -1;
    /** Code given to a listener when the base station answered with an error message. */
    public static final int ERROR_ANSWER = -2;

    /** How long a scenario waits for the next answer of the base station. */
    static final long ANSWER_TIMEOUT_MS = 60000;

    protected final BtsConnection connection;
    private int id = -1;
    private volatile boolean stopped;

    protected Scenario(BtsConnection connection) {
        this.connection = connection;
    }

    /** Sends the request and follows the answers in a thread of its own; the listener is called from it. */
    public void start() {
        runInThread(() -> {
            if (request()) {
                follow();
            }
            close();
        });
    }

    /**
     * Sends the request in the caller's thread, then follows the answers in a thread of its own,
     * since callers wait on their listener after execute() returns.
     * Throws IllegalStateException when the base station is not connected.
     */
    public void execute() {
        if (!connection.isBTSConnected()) {
            throw new IllegalStateException("base station not connected");
        }
        if (!request()) {
            close();
            return;
        }
        runInThread(() -> {
            follow();
            close();
        });
    }

    /** Asks the base station to bring the scenario to its end; does nothing for scenarios that cannot. */
    public void suspend() {
    }

    /** Stops the scenario: its listener is called no more once the scenario has stopped. */
    public void abort() {
        stopped = true;
    }

    protected boolean isStopped() {
        return stopped;
    }

    /** Sends the first request; false when the scenario ended already (its listener was told). */
    protected abstract boolean request();

    /** Reads the answers and calls the listener until the scenario ends. */
    protected abstract void follow();

    /** Sends a request of the given kind under this scenario's id. */
    protected synchronized void send(String kind, JSONObject fields) {
        if (id < 0) {
            id = connection.createScenario();
        }
        connection.send(id, kind, fields);
    }

    /** The next answer within the time-out, notifications skipped; null on time-out or lost connection. */
    protected JSONObject next(long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            BtsMessage message = connection.receiveFromBTS(scenarioId(), left);
            JSONObject answer = toAnswer(message);
            if (answer != null || message == null) {
                return answer;
            }
        }
    }

    protected JSONObject next() {
        return next(ANSWER_TIMEOUT_MS);
    }

    private synchronized int scenarioId() {
        return id;
    }

    /** The wire form of a message; null for notifications and for a confirmation that a request was taken on. */
    private static JSONObject toAnswer(BtsMessage message) {
        if (message instanceof BtsStatusMessage) {
            boolean success = ((BtsStatusMessage) message).isSuccess();
            return success ? null : new JSONObject().put("op", "status").put("success", false);
        }
        if (message instanceof ScenarioResponse) {
            ScenarioResponse response = (ScenarioResponse) message;
            if (response.getStatus() == -1) {
                try {
                    return new JSONObject(response.getContent());
                } catch (JSONException | NullPointerException e) {
                    return new JSONObject().put("op", "error").put("content", response.getContent());
                }
            }
            return new JSONObject().put("op", "response").put("status", response.getStatus())
                    .put("content", response.getContent());
        }
        if (message instanceof ErrorResponse) {
            return new JSONObject().put("op", "error").put("content", ((ErrorResponse) message).getContent());
        }
        return null;
    }

    /** 0 for a successful response, the status of a refusal, ERROR_ANSWER for an error or a refused request. */
    protected static int resultCode(JSONObject answer) {
        return "response".equals(answer.optString("op")) ? answer.optInt("status") : ERROR_ANSWER;
    }

    protected static boolean isEvent(JSONObject answer, String event) {
        return "event".equals(answer.optString("op")) && event.equals(answer.optString("event"));
    }

    private synchronized void close() {
        if (id >= 0) {
            connection.deleteScenario(id);
        }
    }

    private static void runInThread(Runnable body) {
        Thread thread = new Thread(body, "scenario");
        thread.setDaemon(true);
        thread.start();
    }
}
