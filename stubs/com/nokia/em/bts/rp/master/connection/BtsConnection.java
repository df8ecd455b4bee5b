// Stand-in for the outside master library: TCP connection to a base station, with per-scenario message queues.
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsStatusMessage;
import com.nokia.em.bts.rp.master.message.ErrorResponse;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaks the stand-in's line protocol: one JSON object per line. After the login a reader
 * thread puts every incoming message into the queue of its scenario; notifications also go
 * to the subscribed listeners, on a separate thread.
 */
public class BtsConnection {

    public static final int DEFAULT_PORT = 15007;

    public static final int CONNECTED = 0;
    public static final int REFUSED = 1;
    public static final int IN_USE = 2;
    public static final int UNREACHABLE = 3;

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int LOGIN_TIMEOUT_MS = 10000;
    private static final long POLL_SLICE_MS = 200;
    private static final long LOGOUT_TIMEOUT_MS = 2000;

    private final String host;
    private final int port;
    private final Map<Integer, BlockingQueue<BtsMessage>> queues = new ConcurrentHashMap<>();
    private final List<BtsNotificationListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastScenario = new AtomicInteger();
    private volatile Socket socket;
    private Thread reader;
    private Writer writer;
    private ExecutorService notifier;
    private volatile boolean connected;

    /** address is "host" or "host:port". */
    public BtsConnection(String address) {
        int colon = address.lastIndexOf(':');
        int parsedPort = DEFAULT_PORT;
        if (colon >= 0) {
            try {
                parsedPort = Integer.parseInt(address.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                parsedPort = -1;
            }
        }
        host = colon >= 0 ? address.substring(0, colon) : address;
        port = parsedPort;
    }

    /** Connects and logs in; returns CONNECTED, REFUSED, IN_USE or UNREACHABLE. */
    public synchronized int connect(String user, String password) {
        disconnect();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(LOGIN_TIMEOUT_MS);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out.write(new JSONObject().put("op", "login").put("user", user).put("password", password) + "\n");
            out.flush();
            String line = in.readLine();
            String result = line == null ? "" : new JSONObject(line).optString("result");
            if (!"ok".equals(result)) {
                s.close();
                return "refused".equals(result) ? REFUSED : "in use".equals(result) ? IN_USE : UNREACHABLE;
            }
            s.setSoTimeout(0);
            socket = s;
            writer = out;
            connected = true;
            notifier = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "bts-notifications");
                t.setDaemon(true);
                return t;
            });
            reader = new Thread(() -> readLoop(s, in), "bts-reader");
            reader.setDaemon(true);
            reader.start();
            return CONNECTED;
        } catch (IOException | IllegalArgumentException | JSONException e) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already unusable
            }
            return UNREACHABLE;
        }
    }

    public boolean isBTSConnected() {
        return connected;
    }

    /** Ends the session; returns once the station has let it go (it closes its side), or after LOGOUT_TIMEOUT_MS. */
    public void disconnect() {
        Socket s;
        Thread r;
        synchronized (this) {
            connected = false;
            s = socket;
            r = reader;
            socket = null;
            reader = null;
            if (notifier != null) {
                notifier.shutdown();
                notifier = null;
            }
        }
        if (s == null) {
            return;
        }
        try {
            s.shutdownOutput();
            if (r != Thread.currentThread()) {
                r.join(LOGOUT_TIMEOUT_MS);
            }
        } catch (IOException ignored) {
            // the station has already gone
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    /** Opens a new scenario and returns its id; replies for it are queued until deleteScenario. */
    public int createScenario() {
        int id = lastScenario.incrementAndGet();
        queues.put(id, new LinkedBlockingQueue<BtsMessage>());
        return id;
    }

    public void deleteScenario(int scenarioId) {
        queues.remove(scenarioId);
    }

    /** Sends a ScenarioRequest; other message types are not sent to a base station. */
    public void sendToBTS(BtsMessage message) {
        if (message instanceof ScenarioRequest) {
            ScenarioRequest request = (ScenarioRequest) message;
            send(request.getScenarioId(), request.getKind(), request.getFields());
        }
    }

    /** Sends a request of the given kind with its fields; a scenario id not yet open is opened. */
    public void send(int scenarioId, String kind, JSONObject fields) {
        queues.computeIfAbsent(scenarioId, id -> new LinkedBlockingQueue<BtsMessage>());
        JSONObject message = new JSONObject();
        if (fields != null) {
            for (String key : fields.keySet()) {
                message.put(key, fields.get(key));
            }
        }
        message.put("op", "request").put("scenario", scenarioId).put("kind", kind);
        Writer out = writer;
        if (!connected || out == null) {
            return;
        }
        synchronized (out) {
            try {
                out.write(message + "\n");
                out.flush();
            } catch (IOException e) {
                connected = false;
            }
        }
    }

    /**
     * Takes the next message of the scenario, waiting at most timeoutMs (0 waits until one comes);
     * null on time-out, when the scenario is not open, or when the connection is closed.
     */
    public BtsMessage receiveFromBTS(int scenarioId, long timeoutMs) {
        BlockingQueue<BtsMessage> queue = queues.get(scenarioId);
        if (queue == null) {
            return null;
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                long left = timeoutMs <= 0 ? POLL_SLICE_MS : deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return queue.poll();
                }
                BtsMessage message = queue.poll(Math.min(left, POLL_SLICE_MS), TimeUnit.MILLISECONDS);
                if (message != null || !connected) {
                    return message != null ? message : queue.poll();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void subscribeNotification(BtsNotificationListener listener) {
        listeners.add(listener);
    }

    public void unsubscribeNotification(BtsNotificationListener listener) {
        listeners.remove(listener);
    }

    /** Content of a file the base station holds; null if it has none or does not answer in time. */
    public String readFile(String name, long timeoutMs) {
        int scenario = createScenario();
        send(scenario, "file-read", new JSONObject().put("name", name));
        BtsMessage answer = receiveFromBTS(scenario, timeoutMs);
        deleteScenario(scenario);
        if (answer instanceof ScenarioResponse && ((ScenarioResponse) answer).getStatus() == 0) {
            return ((ScenarioResponse) answer).getContent();
        }
        return null;
    }

    private void readLoop(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    dispatch(new JSONObject(line));
                } catch (JSONException e) {
                    // a line that is not a JSON object carries nothing for any scenario
                }
            }
        } catch (IOException e) {
            // socket closed or broken: the connection ends
        }
        if (socket == s) {
            disconnect();
        }
    }

    private void dispatch(JSONObject message) {
        int scenario = message.optInt("scenario", -1);
        String op = message.optString("op");
        BtsMessage received;
        if ("status".equals(op)) {
            received = new BtsStatusMessage(scenario, message.optBoolean("success"));
        } else if ("response".equals(op)) {
            received = new ScenarioResponse(scenario, message.optInt("status", -1), message.optString("content", null));
        } else if ("error".equals(op)) {
            received = new ErrorResponse(scenario, message.optString("content", null));
        } else if ("event".equals(op)) {
            received = new ScenarioResponse(scenario, -1, message.toString());
        } else if ("notification".equals(op)) {
            String content = message.optString("content", "");
            try {
                received = new TiltStatusMessage(scenario, content);
            } catch (IllegalArgumentException e) {
                received = new ErrorResponse(scenario, content);
            }
            notifyListeners(received);
        } else {
            return;
        }
        BlockingQueue<BtsMessage> queue = queues.get(scenario);
        if (queue != null) {
            queue.add(received);
        }
    }

    private synchronized void notifyListeners(BtsMessage message) {
        if (notifier == null) {
            return;
        }
        for (BtsNotificationListener listener : listeners) {
            notifier.execute(() -> listener.btsNotificationReceived(message));
        }
    }
}
