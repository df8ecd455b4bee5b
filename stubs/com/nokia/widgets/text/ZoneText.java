// Stand-in for the outside widget library: short name of a time zone at a given date.
package com.nokia.widgets.text;

import java.util.Date;
import java.util.TimeZone;

public final class ZoneText {

    private ZoneText() {
    }

    /** Short zone name, the daylight-saving one when the date falls in daylight time. */
    public static String describe(TimeZone zone, Date date) {
        return zone.getDisplayName(zone.inDaylightTime(date), TimeZone.SHORT);
    }
}
