// Stand-in for the outside core-asset library: a base station's configuration as it reports it.
package com.nokia.em.bts.coreasset.configuration;

import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BtsConfiguration {

    private final String moduleName;
    private final String version;
    private final int btsType;
    private final int linkId;
    private final String distName;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<AntennaUnit> units = new ArrayList<AntennaUnit>();
    private final String siteConfigurationName;

    /** Builds it from the JSON of a "configuration" answer. */
    public BtsConfiguration(JSONObject json) {
        moduleName = json.optString("moduleName", null);
        version = json.optString("version", null);
        btsType = json.optInt("btsType", -1);
        linkId = json.optInt("linkId", -1);
        distName = json.optString("distName", null);
        siteConfigurationName = json.optString("siteConfiguration", null);
        JSONObject attrs = json.optJSONObject("attributes");
        if (attrs != null) {
            for (String key : attrs.keySet()) {
                attributes.put(key, attrs.get(key).toString());
            }
        }
        JSONArray list = json.optJSONArray("units");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                units.add(new AntennaUnit(list.getJSONObject(i)));
            }
        }
    }

    /** Asks the base station for its configuration; null when it does not answer in time or answers badly. */
    public static BtsConfiguration load(BtsConnection connection, long timeoutMs) {
        int scenario = connection.createScenario();
        connection.send(scenario, "configuration", new JSONObject());
        BtsMessage answer = connection.receiveFromBTS(scenario, timeoutMs);
        connection.deleteScenario(scenario);
        if (!(answer instanceof ScenarioResponse) || ((ScenarioResponse) answer).getStatus() != 0) {
            return null;
        }
        try {
            return new BtsConfiguration(new JSONObject(((ScenarioResponse) answer).getContent()));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getVersion() {
        return version;
    }

    public int getBtsType() {
        return btsType;
    }

    public int getLinkId() {
        return linkId;
    }

    public String getDistName() {
        return distName;
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    /** Name of the site configuration file the base station holds (readable with BtsConnection.readFile). */
    public String getSiteConfigurationName() {
        return siteConfigurationName;
    }

    public List<AntennaUnit> getUnits() {
        return Collections.unmodifiableList(units);
    }

    /**
     * The units of one kind: those whose name starts with the key, or whose last name
     * segment is of class key (the part before '-', as "ANTENNA" in ".../ANTENNA-1").
     */
    public List<AntennaUnit> getUnits(String key) {
        List<AntennaUnit> found = new ArrayList<AntennaUnit>();
        for (AntennaUnit unit : units) {
            String name = unit.getName();
            if (name == null) {
                continue;
            }
            String last = name.substring(name.lastIndexOf('/') + 1);
            int dash = last.indexOf('-');
            String unitClass = dash < 0 ? last : last.substring(0, dash);
            if (name.startsWith(key) || unitClass.equals(key)) {
                found.add(unit);
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return moduleName + " " + version + " " + distName;
    }
}
