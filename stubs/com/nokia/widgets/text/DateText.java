// Stand-in for the outside widget library: date and time text in a given time zone.
package com.nokia.widgets.text;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateText {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateText() {
    }

    /** The date as "yyyy-MM-dd HH:mm:ss" wall-clock time in the zone. */
    public static String format(Date date, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        format.setTimeZone(zone);
        return format.format(date);
    }
}
