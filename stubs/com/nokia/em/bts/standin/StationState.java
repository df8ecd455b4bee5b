// Stand-in for the base station: its state, loaded from the site file and kept in memory.
package com.nokia.em.bts.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed site file. Its "files" object holds the files the station keeps (name to content);
 * the site configuration file named by "siteConfiguration" is read into it at load.
 * Callers synchronize on this object while they read or change site().
 */
public class StationState {

    private final JSONObject site;

    public StationState(File siteFile) throws IOException {
        try {
            site = new JSONObject(new String(Files.readAllBytes(siteFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("site file " + siteFile + " is not a JSON object: " + e.getMessage(), e);
        }
        if (!site.has("files")) {
            site.put("files", new JSONObject());
        }
        if (!site.has("alarm")) {
            site.put("alarm", false);
        }
        String siteConfiguration = site.optString("siteConfiguration", null);
        if (siteConfiguration != null) {
            File file = new File(siteFile.getAbsoluteFile().getParentFile(), siteConfiguration);
            site.getJSONObject("files").put(siteConfiguration,
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    public synchronized JSONObject site() {
        return site;
    }

    public synchronized boolean acceptsLogin(String user, String password) {
        return site.optString("user").equals(user) && site.optString("password").equals(password);
    }

    /** The "configuration" section with the current "units" and the "siteConfiguration" name added (a copy). */
    public synchronized JSONObject configuration() {
        JSONObject configuration = new JSONObject(site.getJSONObject("configuration").toString());
        configuration.put("units", site.optJSONArray("units"));
        configuration.put("siteConfiguration", site.opt("siteConfiguration"));
        return configuration;
    }

    /** Content of a held file, null if there is none of that name. */
    public synchronized String readFile(String name) {
        return site.getJSONObject("files").optString(name, null);
    }

    public synchronized void writeFile(String name, String content) {
        site.getJSONObject("files").put(name, content);
    }
}
