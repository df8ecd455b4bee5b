// Stand-in for the base station: one client connection, from its login to its close.
package com.nokia.em.bts.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the client's login, then its requests; each request is handled on a thread of its own. */
public class StandInSession implements Runnable {

    private final BtsStandIn server;
    private final Socket socket;
    private final Writer out;
    private volatile boolean open = true;

    StandInSession(BtsStandIn server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public StationState state() {
        return server.getState();
    }

    /** False once the client has gone or the server has stopped. */
    public boolean isOpen() {
        return open;
    }

    public void send(JSONObject message) {
        synchronized (out) {
            try {
                out.write(message + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    public void status(int scenario, boolean success) {
        send(new JSONObject().put("op", "status").put("scenario", scenario).put("success", success));
    }

    public void response(int scenario, int status, String content) {
        send(new JSONObject().put("op", "response").put("scenario", scenario).put("status", status)
                .put("content", content));
    }

    public void error(int scenario, String content) {
        send(new JSONObject().put("op", "error").put("scenario", scenario).put("content", content));
    }

    public void event(int scenario, String event, JSONObject fields) {
        JSONObject message = new JSONObject();
        if (fields != null) {
            for (String key : fields.keySet()) {
                message.put(key, fields.get(key));
            }
        }
        send(message.put("op", "event").put("scenario", scenario).put("event", event));
    }

    public void notification(int scenario, String xml) {
        send(new JSONObject().put("op", "notification").put("scenario", scenario).put("content", xml));
    }

    @Override
    public void run() {
        boolean holder = false;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String result = login(in.readLine());
            send(new JSONObject().put("op", "login").put("result", result));
            BtsStandIn.log("login from " + socket.getRemoteSocketAddress() + ": " + result);
            if (!"ok".equals(result)) {
                return;
            }
            holder = true;
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            server.release(this);
            close();
            if (holder) {
                BtsStandIn.log("client " + socket.getRemoteSocketAddress() + " left");
            }
        }
    }

    void close() {
        open = false;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private String login(String line) {
        JSONObject login;
        try {
            login = new JSONObject(line == null ? "" : line);
        } catch (JSONException e) {
            return "refused";
        }
        if (!"login".equals(login.optString("op"))
                || !state().acceptsLogin(login.optString("user"), login.optString("password"))) {
            return "refused";
        }
        return server.acquire(this) ? "ok" : "in use";
    }

    private void dispatch(String line) {
        JSONObject request;
        try {
            request = new JSONObject(line);
        } catch (JSONException e) {
            BtsStandIn.log("ignored a line that is not JSON");
            return;
        }
        int scenario = request.optInt("scenario", -1);
        String kind = request.optString("kind");
        if (!"request".equals(request.optString("op"))) {
            error(scenario, "unknown op " + request.optString("op"));
            return;
        }
        ScenarioHandler handler = server.handler(kind);
        BtsStandIn.log("scenario " + scenario + ": " + kind);
        if (handler == null) {
            error(scenario, "unknown kind " + kind);
            return;
        }
        Thread worker = new Thread(() -> {
            try {
                handler.handle(this, scenario, request);
            } catch (Exception e) {
                error(scenario, kind + " failed: " + e);
            }
        }, "standin-" + kind + "-" + scenario);
        worker.setDaemon(true);
        worker.start();
    }
}
