// Stand-in for the outside core-asset library: an antenna unit of a base station's configuration.
package com.nokia.em.bts.coreasset.configuration;

import org.json.JSONObject;

/** One entry of the configuration's "units": id, name, state, tilt, minTilt, maxTilt and any further values. */
public class AntennaUnit {

    private final JSONObject values;

    public AntennaUnit(JSONObject values) {
        this.values = values;
    }

    public int getId() {
        return values.optInt("id", -1);
    }

    public String getName() {
        return values.optString("name", null);
    }

    public String getStatus() {
        return values.optString("state", "");
    }

    public float getTilt() {
        return values.optFloat("tilt", Float.NaN);
    }

    public float getMinTilt() {
        return values.optFloat("minTilt", Float.NaN);
    }

    public float getMaxTilt() {
        return values.optFloat("maxTilt", Float.NaN);
    }

    /** The named value as text, null when the unit has none. */
    public String getValue(String name) {
        Object value = values.opt(name);
        return value == null || JSONObject.NULL.equals(value) ? null : value.toString();
    }

    @Override
    public String toString() {
        return getName() + " (" + getId() + ")";
    }
}
