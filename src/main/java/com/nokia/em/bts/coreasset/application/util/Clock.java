/*
 * Clock is a static facade over one shared ClockTimeZone, clockZone, which holds the active zone
 * id and a reference instant. currentCalendar takes the calendar from MasterContext.current() and
 * gives it a new ClockTimeZone built from the shared id and that calendar's own instant.
 * currentZone, currentMillis, currentDate and withZone all go through currentCalendar. setZone and
 * setZoneUsingNow are the only ways to change the shared zone. offsetString turns a zone's raw
 * offset into an hours-and-minutes text with an optional daylight suffix, and the two format
 * methods parse text and then render it in the current zone.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.MasterContext;
import com.nokia.widgets.text.DateText;
import com.nokia.widgets.text.ZoneText;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class Clock
{
    /**
     * Created once in the static block, changed by setZone and setZoneUsingNow, and read by
     * currentCalendar and offsetString, so its id decides the zone every caller sees.
     */
    private static ClockTimeZone clockZone;
    /**
     * Filled once in the static block. Index 0 starts every offset string, 1 names the zone used
     * to split the offset, 2 is the daylight suffix, and 3 names the zone parseDate reads its
     * input in.
     */
    private static final String[] strings;
    
    /**
     * Holds only static members and is never instantiated.
     */
    private Clock() {
        super();
    }
    
    public static String currentOffset() {
        return offsetString(currentZone());
    }
    
    public static String offsetString(final TimeZone timeZone) {
        final int quietOnException = AppLog.quietOnException;
        String sign = "";
        String hours = "";
        String minutes = "";
        String daylightSuffix = "";
        // getRawOffset excludes daylight saving, so the digits never include a DST shift; DST is
        // shown only through the suffix.
        long rawOffset = timeZone.getRawOffset();
        if (rawOffset < 0L) {
            rawOffset = -rawOffset;
            sign = "";
        }
        // The absolute offset in milliseconds is used as an epoch instant. Its hour and minute
        // fields give the offset when the strings[1] zone has no offset of its own. For example,
        // -19800000 becomes 19800000, which reads as 5 and 30. An offset of 24 hours or more would
        // wrap.
        final Date time = new Date(rawOffset);
        final Calendar instance = Calendar.getInstance(TimeZone.getTimeZone(Clock.strings[1]));
        instance.setTime(time);
        final int hourOfDay = instance.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay < 10) {
            hours = "" + String.valueOf(hourOfDay);
            if (quietOnException != 0) {
                hours = String.valueOf(hourOfDay);
            }
        }
        else {
            hours = String.valueOf(hourOfDay);
        }
        final int minute = instance.get(Calendar.MINUTE);
        if (minute < 10) {
            minutes = "" + String.valueOf(minute);
            if (quietOnException != 0) {
                minutes = String.valueOf(minute);
            }
        }
        else {
            minutes = String.valueOf(minute);
        }
        // The suffix needs the shared zone to use DST. Then, for a ClockTimeZone argument, it is
        // enough that the shared zone is in DST at that argument's stored instant; otherwise the
        // argument zone must be in DST at currentDate().
        if (Clock.clockZone.useDaylightTime() && ((timeZone instanceof ClockTimeZone && Clock.clockZone.inDaylightTime(new Date(((ClockTimeZone)timeZone).getMillis()))) || timeZone.inDaylightTime(currentDate()))) {
            daylightSuffix = Clock.strings[2];
        }
        // Hours and minutes are joined with no separator between them.
        return String.valueOf(Clock.strings[0]) + sign + hours + minutes + daylightSuffix;
    }
    
    /**
     * Each call returns a new ClockTimeZone, so a later setZone does not change a zone already
     * handed out.
     */
    public static TimeZone currentZone() {
        return currentCalendar().getTimeZone();
    }
    
    /**
     * The reference instant comes from the master context calendar, not the system clock. A null
     * argument throws a NullPointerException.
     */
    public static void setZone(final TimeZone timeZone) {
        Clock.clockZone.setZoneId(timeZone.getID());
        Clock.clockZone.setMillis(MasterContext.current().calendar().getTime().getTime());
    }
    
    /**
     * Same as setZone, but the instant is the JVM's current time from Calendar.getInstance().
     */
    public static void setZoneUsingNow(final TimeZone timeZone) {
        Clock.clockZone.setZoneId(timeZone.getID());
        Clock.clockZone.setMillis(Calendar.getInstance().getTime().getTime());
    }
    
    /**
     * Changes the zone of whatever calendar the context returns; changing the zone does not move
     * its instant.
     */
    public static Calendar currentCalendar() {
        final Calendar calendar = MasterContext.current().calendar();
        // getTime is read before setTimeZone, so the new zone records the calendar's own instant.
        calendar.setTimeZone(new ClockTimeZone(Clock.clockZone.getID(), calendar.getTime().getTime()));
        return calendar;
    }
    
    public static long currentMillis() {
        return currentCalendar().getTimeInMillis();
    }
    
    public static Date currentDate() {
        return new Date(currentMillis());
    }
    
    /**
     * Changes and returns the argument; the zone set is a snapshot of the current zone.
     */
    public static DateFormat withZone(final DateFormat dateFormat) {
        dateFormat.setTimeZone(currentZone());
        return dateFormat;
    }
    
    /**
     * Returns the empty string when the text is null, empty or cannot be parsed. Otherwise the
     * result is the formatted date, a space and offsetString.
     */
    public static String formatWithZone(final String text, final String pattern) {
        final Date parseDate = parseDate(text, pattern);
        if (parseDate == null) {
            return "";
        }
        return String.valueOf(DateText.format(parseDate, currentZone())) + " " + offsetString(currentZone());
    }
    
    /**
     * Builds a new SimpleDateFormat on each call and reads the text in the strings[3] zone. Only
     * ParseException is caught, so an invalid pattern still throws an IllegalArgumentException.
     */
    private static Date parseDate(final String text, final String pattern) {
        try {
            if (text == null || text.isEmpty()) {
                return null;
            }
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(Clock.strings[3]));
            return simpleDateFormat.parse(text);
        }
        catch (ParseException ex) {
            return null;
        }
    }
    
    /**
     * Same as formatWithZone, but the zone part comes from ZoneText.describe at the parsed
     * instant.
     */
    public static String formatDateWithZone(final String text, final String pattern) {
        final Date parseDate = parseDate(text, pattern);
        if (parseDate == null) {
            return "";
        }
        return String.valueOf(DateText.format(parseDate, currentZone())) + " " + ZoneText.describe(currentZone(), parseDate);
    }
    
    /**
     * XORs each char with a key that cycles over five values by position, then interns the result.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 58;
                    break;
                case 3:
                    mask = 47;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    static {
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        // Until setZone is called, the shared zone is the JVM default at class load.
        Clock.clockZone = new ClockTimeZone();
    }
}
