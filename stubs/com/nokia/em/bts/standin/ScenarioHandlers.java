// Stand-in for the base station: the scenario kinds the scenario runners send (reset, RAD, 802.1X, software update, SFP, tilt, delta site configuration).
package com.nokia.em.bts.standin;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler works on the station's state (the site file's JSON). A response with status 0
 * means done; a refusal has one of the status codes below and a reason as content.
 * State keys: "reset" {count, lastReset, rf}, "rad" {name: {mode, addresses, changed}},
 * "8021x" {name: value}, "software" {name, size, checksum}, "sfp" {interval, objects, runs},
 * "units" (tilt, minTilt, maxTilt of a unit).
 */
public final class ScenarioHandlers {

    static final int DONE = 0;
    static final int UNKNOWN_TARGET = 1;
    static final int BAD_VALUE = 2;
    static final int WRONG_STATE = 3;
    static final int BUSY = 4;
    static final int BAD_CONTENT = 5;

    /** Stage code sent when the uploaded software is the one already running (no restart). */
    static final int STAGE_SAME_SOFTWARE = 2;

    /** The unit state in which a tilt can be set. */
    static final String UNIT_ENABLED = "enabled";

    /** Status notification type of a tilt (see TiltStatusMessage). */
    static final int TILT_STATUS_TYPE = 10;

    static final String CLIENT_STATUS = "portNetworkAccessSecurityClientStatus";

    private static final long DEFAULT_SFP_INTERVAL_MS = 2000;

    private static final Map<Key, Transfer> TRANSFERS = new ConcurrentHashMap<>();
    private static final Map<Key, CountDownLatch> MONITORS = new ConcurrentHashMap<>();

    private ScenarioHandlers() {
    }

    public static void registerAll(Map<String, ScenarioHandler> handlers) {
        handlers.put("reset", ScenarioHandlers::reset);
        handlers.put("rad", ScenarioHandlers::rad);
        handlers.put("8021x", ScenarioHandlers::param8021X);
        handlers.put("swupdate", ScenarioHandlers::softwareUpdate);
        handlers.put("swupdate-data", ScenarioHandlers::softwareData);
        handlers.put("swupdate-abort", ScenarioHandlers::softwareAbort);
        handlers.put("sfp", ScenarioHandlers::sfp);
        handlers.put("sfp-stop", ScenarioHandlers::sfpStop);
        handlers.put("tilt", ScenarioHandlers::tilt);
        handlers.put("tiltrange", ScenarioHandlers::tiltRange);
        handlers.put("delta-scf", DeltaScfHandler::apply);
    }

    /** One scenario of one client. */
    private record Key(StandInSession session, int scenario) {
    }

    // ---- reset ----

    /**
     * Restarts the station: RF off (unless skipped), restart (reset count and time), RF on,
     * then, if asked, checks that software is running.
     * Sends "progress" {percent} after each step, then the response.
     */
    static void reset(StandInSession session, int scenario, JSONObject request) {
        boolean verify = request.optBoolean("verifyAfter");
        boolean skipRfOff = request.optBoolean("skipRfOff");
        int steps = (skipRfOff ? 0 : 1) + 1 + (verify ? 1 : 0);
        int done = 0;
        StationState state = session.state();
        synchronized (state) {
            JSONObject reset = section(state, "reset");
            int countBefore = reset.optInt("count");
            if (!skipRfOff) {
                reset.put("rf", "off");
                session.event(scenario, "progress", progress(++done, steps));
            }
            reset.put("count", countBefore + 1);
            reset.put("lastReset", Instant.now().toString());
            reset.put("rf", "on");
            session.event(scenario, "progress", progress(++done, steps));
            if (verify) {
                JSONObject software = state.site().optJSONObject("software");
                if (software == null || software.optString("name").isEmpty()) {
                    session.response(scenario, WRONG_STATE, "verification after restart failed: no software running");
                    return;
                }
                session.event(scenario, "progress", progress(++done, steps));
            }
            session.response(scenario, DONE, reset.toString());
        }
    }

    private static JSONObject progress(int done, int steps) {
        return new JSONObject().put("percent", done * 100 / steps);
    }

    // ---- RAD parameters ----

    /** Stores a RAD's addresses by LLR in a mode 1..4; refuses another mode or a negative LLR or address. */
    static void rad(StandInSession session, int scenario, JSONObject request) {
        String name = request.optString("rad");
        int mode = request.optInt("mode", -1);
        JSONObject addresses = request.optJSONObject("addresses");
        if (addresses == null) {
            addresses = new JSONObject();
        }
        if (mode < 1 || mode > 4) {
            session.response(scenario, BAD_VALUE, "unknown RAD mode " + mode);
            return;
        }
        if (mode != 1 && name.isEmpty()) {
            session.response(scenario, UNKNOWN_TARGET, "no RAD given for mode " + mode);
            return;
        }
        for (String llr : addresses.keySet()) {
            long address = addresses.optLong(llr, -1);
            if (parseLong(llr) < 0 || address < 0) {
                session.response(scenario, UNKNOWN_TARGET, "bad address " + llr + ": " + addresses.opt(llr));
                return;
            }
        }
        StationState state = session.state();
        synchronized (state) {
            section(state, "rad").put(name, new JSONObject().put("mode", mode).put("addresses", addresses)
                    .put("changed", Instant.now().toString()));
        }
        session.response(scenario, DONE, "RAD " + name + ": " + addresses.length() + " addresses in mode " + mode);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- 802.1X ----

    /**
     * Sends the current parameters ("loaded"), then sets the given ones: only names the station
     * has, never the read-only client status. The response carries the parameters now in force.
     */
    static void param8021X(StandInSession session, int scenario, JSONObject request) {
        JSONObject given = request.optJSONObject("parameters");
        StationState state = session.state();
        synchronized (state) {
            JSONObject current = state.site().optJSONObject("8021x");
            if (current == null) {
                session.response(scenario, WRONG_STATE, "no 802.1X support");
                return;
            }
            session.event(scenario, "loaded", new JSONObject().put("parameters", new JSONObject(current.toString())));
            if (given == null || given.isEmpty()) {
                session.response(scenario, BAD_VALUE, "no parameters given");
                return;
            }
            for (String name : given.keySet()) {
                if (!current.has(name)) {
                    session.response(scenario, UNKNOWN_TARGET, "unknown parameter " + name);
                    return;
                }
                if (CLIENT_STATUS.equals(name)) {
                    session.response(scenario, BAD_VALUE, name + " is read-only");
                    return;
                }
            }
            for (String name : given.keySet()) {
                current.put(name, given.get(name).toString());
            }
            session.response(scenario, DONE, current.toString());
        }
    }

    // ---- software update ----

    /** A software file being received. */
    private static final class Transfer {
        final String name;
        final long size;
        final String checksum;
        final boolean abortable;
        final MessageDigest digest;
        long received;

        Transfer(String name, long size, String checksum, boolean abortable) throws NoSuchAlgorithmException {
            this.name = name;
            this.size = size;
            this.checksum = checksum;
            this.abortable = abortable;
            this.digest = MessageDigest.getInstance("SHA-256");
        }
    }

    /** Takes a transfer on: {name, size, checksum (SHA-256 hex), abortable}; one transfer per client at a time. */
    static void softwareUpdate(StandInSession session, int scenario, JSONObject request) throws Exception {
        String name = request.optString("name");
        long size = request.optLong("size", -1);
        String checksum = request.optString("checksum").toLowerCase();
        if (name.isEmpty() || size <= 0 || !checksum.matches("[0-9a-f]{64}")) {
            session.response(scenario, BAD_VALUE, "bad file " + name + " of " + size + " bytes");
            return;
        }
        synchronized (TRANSFERS) {
            for (Key key : TRANSFERS.keySet()) {
                if (key.session() == session) {
                    session.response(scenario, BUSY, "another software transfer is running");
                    return;
                }
            }
            TRANSFERS.put(new Key(session, scenario), new Transfer(name, size, checksum, request.optBoolean("abortable")));
        }
        session.response(scenario, DONE, "ready for " + name);
    }

    /** Takes one chunk {data: base64}; answers its progress, and after the last byte checks and installs. */
    static void softwareData(StandInSession session, int scenario, JSONObject request) {
        Key key = new Key(session, scenario);
        Transfer transfer = TRANSFERS.get(key);
        if (transfer == null) {
            session.error(scenario, "no software transfer running");
            return;
        }
        synchronized (transfer) {
            byte[] data;
            try {
                data = Base64.getDecoder().decode(request.optString("data"));
            } catch (IllegalArgumentException e) {
                TRANSFERS.remove(key);
                session.response(scenario, BAD_CONTENT, "chunk is not base64");
                return;
            }
            transfer.digest.update(data);
            transfer.received += data.length;
            if (transfer.received > transfer.size) {
                TRANSFERS.remove(key);
                session.response(scenario, BAD_CONTENT, "received " + transfer.received + " bytes, announced "
                        + transfer.size);
                return;
            }
            session.event(scenario, "progress", new JSONObject().put("received", transfer.received)
                    .put("size", transfer.size));
            if (transfer.received == transfer.size) {
                TRANSFERS.remove(key);
                install(session, scenario, transfer);
            }
        }
    }

    /**
     * Checks the received file against its checksum and installs it: the same software as the
     * running one needs no restart (stage, completed, phase 0); new software is stored, the
     * station restarts with it (message, completed, phase 1).
     */
    private static void install(StandInSession session, int scenario, Transfer transfer) {
        String received = hex(transfer.digest.digest());
        if (!received.equals(transfer.checksum)) {
            session.response(scenario, BAD_CONTENT, "checksum of " + transfer.name + " is " + received
                    + ", announced " + transfer.checksum);
            return;
        }
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        StationState state = session.state();
        synchronized (state) {
            JSONObject software = section(state, "software");
            if (received.equals(software.optString("checksum"))) {
                session.event(scenario, "stage", new JSONObject().put("code", STAGE_SAME_SOFTWARE));
                session.event(scenario, "completed", new JSONObject().put("address", address));
                session.event(scenario, "phase", new JSONObject().put("result", 0));
                return;
            }
            session.event(scenario, "message", new JSONObject().put("text",
                    "software " + transfer.name + " stored; restart required to activate it"));
            session.event(scenario, "completed", new JSONObject().put("address", address));
            software.put("name", transfer.name).put("size", transfer.size).put("checksum", received)
                    .put("installed", Instant.now().toString());
            JSONObject reset = section(state, "reset");
            reset.put("count", reset.optInt("count") + 1).put("lastReset", Instant.now().toString()).put("rf", "on");
            session.event(scenario, "phase", new JSONObject().put("result", 1));
        }
    }

    /** Drops a running abortable transfer and answers "aborted". */
    static void softwareAbort(StandInSession session, int scenario, JSONObject request) {
        Key key = new Key(session, scenario);
        Transfer transfer = TRANSFERS.get(key);
        if (transfer == null) {
            session.error(scenario, "no software transfer running");
            return;
        }
        synchronized (transfer) {
            if (!transfer.abortable) {
                session.response(scenario, WRONG_STATE, "transfer of " + transfer.name + " cannot be aborted");
            } else if (TRANSFERS.remove(key) != null) {
                session.event(scenario, "aborted", new JSONObject().put("received", transfer.received));
            }
        }
    }

    // ---- SFP monitoring ----

    /**
     * Sends "started", then every "interval" ms a "data" event with the SFP objects as a RAML
     * document (first "create", then "update" with the next sample values), one per sample round
     * (as many as the longest "samples" list; none without samples), until the rounds are sent
     * or "sfp-stop" comes; then stores the report file and sends "complete" {report}.
     */
    static void sfp(StandInSession session, int scenario, JSONObject request) throws InterruptedException {
        StationState state = session.state();
        JSONArray objects;
        long interval;
        synchronized (state) {
            JSONObject sfp = state.site().optJSONObject("sfp");
            objects = sfp == null ? null : sfp.optJSONArray("objects");
            if (objects == null || objects.isEmpty()) {
                session.response(scenario, WRONG_STATE, "no SFP modules");
                return;
            }
            objects = new JSONArray(objects.toString());
            interval = sfp.optLong("interval", DEFAULT_SFP_INTERVAL_MS);
        }
        Key key = new Key(session, scenario);
        CountDownLatch stop = new CountDownLatch(1);
        synchronized (MONITORS) {
            for (Key running : MONITORS.keySet()) {
                if (running.session() == session) {
                    session.response(scenario, BUSY, "SFP monitoring is running");
                    return;
                }
            }
            MONITORS.put(key, stop);
        }
        int round = 0;
        try {
            session.event(scenario, "started", new JSONObject().put("modules", objects.length()));
            int rounds = sampleRounds(objects);
            while (round < rounds && session.isOpen()
                    && (round == 0 || !stop.await(interval, TimeUnit.MILLISECONDS))) {
                session.event(scenario, "data", new JSONObject().put("xml", sfpXml(objects, round, true)));
                round++;
            }
        } finally {
            MONITORS.remove(key);
        }
        if (!session.isOpen()) {
            return;
        }
        String name;
        synchronized (state) {
            JSONObject sfp = state.site().getJSONObject("sfp");
            int run = sfp.optInt("runs") + 1;
            sfp.put("runs", run);
            name = "sfp-report-" + run + ".xml";
            state.writeFile(name, sfpXml(objects, round - 1, false));
        }
        session.event(scenario, "complete", new JSONObject().put("report", name).put("rounds", round));
    }

    static void sfpStop(StandInSession session, int scenario, JSONObject request) {
        CountDownLatch stop = MONITORS.get(new Key(session, scenario));
        if (stop == null) {
            session.error(scenario, "no SFP monitoring running");
        } else {
            stop.countDown();
        }
    }

    /** The length of the longest "samples" list of the SFP objects. */
    private static int sampleRounds(JSONArray objects) {
        int rounds = 0;
        for (int i = 0; i < objects.length(); i++) {
            JSONObject samples = objects.getJSONObject(i).optJSONObject("samples");
            if (samples == null) {
                continue;
            }
            for (String name : samples.keySet()) {
                JSONArray values = samples.optJSONArray(name);
                rounds = Math.max(rounds, values == null ? 0 : values.length());
            }
        }
        return rounds;
    }

    /**
     * RAML document of the SFP objects: their fixed values "p" and, from their "samples", the
     * values of the given round. As data (operation create in round 0, update later, samples
     * only), or as the report (all values, no operation).
     */
    private static String sfpXml(JSONArray objects, int round, boolean data) {
        StringBuilder xml = new StringBuilder("<raml version=\"2.0\"><cmData type=\"actual\" dateTime=\"")
                .append(Instant.now()).append("\">");
        for (int i = 0; i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            xml.append("<managedObject class=\"").append(escape(object.optString("class")))
                    .append("\" distName=\"").append(escape(object.optString("distName"))).append('"');
            if (data) {
                xml.append(" operation=\"").append(round == 0 ? "create" : "update").append('"');
            }
            xml.append('>');
            JSONObject fixed = object.optJSONObject("p");
            if (fixed != null && (!data || round == 0)) {
                for (String name : fixed.keySet()) {
                    appendParameter(xml, name, fixed.get(name).toString());
                }
            }
            JSONObject samples = object.optJSONObject("samples");
            if (samples != null) {
                for (String name : samples.keySet()) {
                    JSONArray values = samples.optJSONArray(name);
                    if (values != null && !values.isEmpty()) {
                        appendParameter(xml, name, values.get(round % values.length()).toString());
                    }
                }
            }
            xml.append("</managedObject>");
        }
        return xml.append("</cmData></raml>").toString();
    }

    private static void appendParameter(StringBuilder xml, String name, String value) {
        xml.append("<p name=\"").append(escape(name)).append("\">").append(escape(value)).append("</p>");
    }

    // ---- tilt ----

    /** Sets a unit's tilt {unit, subunit, tilt} when the unit is enabled and the tilt within its range. */
    static void tilt(StandInSession session, int scenario, JSONObject request) {
        double tilt = request.optDouble("tilt", Double.NaN);
        StationState state = session.state();
        JSONObject unit;
        synchronized (state) {
            unit = findUnit(session, scenario, request);
            if (unit == null) {
                return;
            }
            if (request.optInt("subunit", 0) != 0) {
                session.response(scenario, UNKNOWN_TARGET, "unit " + unit.optInt("id") + " has no subunit "
                        + request.optInt("subunit"));
                return;
            }
            double min = unit.optDouble("minTilt", Double.NaN);
            double max = unit.optDouble("maxTilt", Double.NaN);
            if (!(tilt >= min && tilt <= max)) {
                session.response(scenario, BAD_VALUE, "tilt " + tilt + " outside " + min + ".." + max);
                return;
            }
            unit.put("tilt", tilt);
            unit = new JSONObject(unit.toString());
        }
        session.response(scenario, DONE, "tilt of unit " + unit.optInt("id") + " is " + tilt);
        session.notification(scenario, tiltStatus(unit));
    }

    /** Sets a unit's tilt range {unit, minTilt, maxTilt}; a tilt outside the new range is moved to its nearest end. */
    static void tiltRange(StandInSession session, int scenario, JSONObject request) {
        double min = request.optDouble("minTilt", Double.NaN);
        double max = request.optDouble("maxTilt", Double.NaN);
        StationState state = session.state();
        JSONObject unit;
        synchronized (state) {
            unit = findUnit(session, scenario, request);
            if (unit == null) {
                return;
            }
            if (!(min <= max)) {
                session.response(scenario, BAD_VALUE, "bad tilt range " + min + ".." + max);
                return;
            }
            unit.put("minTilt", min).put("maxTilt", max);
            double tilt = unit.optDouble("tilt", min);
            unit.put("tilt", Math.max(min, Math.min(max, tilt)));
            unit = new JSONObject(unit.toString());
        }
        session.response(scenario, DONE, "tilt range of unit " + unit.optInt("id") + " is " + min + ".." + max);
        session.notification(scenario, tiltStatus(unit));
    }

    /** The enabled unit named by the request's "unit"; null (and a refusal sent) otherwise. Caller holds the state. */
    private static JSONObject findUnit(StandInSession session, int scenario, JSONObject request) {
        int id = request.optInt("unit", -1);
        JSONArray units = session.state().site().optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject unit = units.optJSONObject(i);
            if (unit != null && unit.optInt("id", -2) == id) {
                if (!UNIT_ENABLED.equalsIgnoreCase(unit.optString("state"))) {
                    session.response(scenario, WRONG_STATE, "unit " + id + " is " + unit.optString("state"));
                    return null;
                }
                return unit;
            }
        }
        session.response(scenario, UNKNOWN_TARGET, "no unit " + id);
        return null;
    }

    private static String tiltStatus(JSONObject unit) {
        return "<tiltStatus type=\"" + TILT_STATUS_TYPE + "\"><unitId>" + unit.optInt("id") + "</unitId>"
                + "<status>done</status><tilt>" + unit.optDouble("tilt") + "</tilt><minTilt>"
                + unit.optDouble("minTilt") + "</minTilt><maxTilt>" + unit.optDouble("maxTilt")
                + "</maxTilt></tiltStatus>";
    }

    // ---- helpers ----

    /** The named object of the state, created empty if missing. Caller holds the state. */
    private static JSONObject section(StationState state, String name) {
        JSONObject section = state.site().optJSONObject(name);
        if (section == null) {
            section = new JSONObject();
            state.site().put(name, section);
        }
        return section;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
