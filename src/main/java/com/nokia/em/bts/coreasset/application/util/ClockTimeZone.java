/*
 * ClockTimeZone is a TimeZone that passes every offset, ID and DST call to a wrapped TimeZone and
 * also carries a reference instant in milliseconds. Only inDaylightAtTime, toString and equals use
 * that instant. Two instances are equal when they wrap equal zones and agree on DST at their own
 * instants. setZoneId and setMillis change an instance in place; Clock keeps one shared instance
 * and creates new ones per calendar.
 */
package com.nokia.em.bts.coreasset.application.util;

import java.util.Date;
import java.util.TimeZone;

class ClockTimeZone extends TimeZone
{
    /**
     * Not used by any offset method; it only picks the moment for DST checks in equals.
     */
    private long timeMillis;
    private TimeZone zone;
    private static final String[] strings;
    
    /**
     * Starts with the JVM default zone and the current system time.
     */
    ClockTimeZone() {
        super();
        this.timeMillis = 0L;
        this.zone = TimeZone.getDefault();
        this.timeMillis = new Date().getTime();
    }
    
    ClockTimeZone(final String id, final long timeMillis) {
        super();
        this.timeMillis = 0L;
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad id never
        // fails here.
        this.zone = TimeZone.getTimeZone(id);
        this.timeMillis = timeMillis;
    }
    
    /**
     * Replaces the delegate. An unknown id silently becomes GMT.
     */
    void setZoneId(final String id) {
        this.zone = TimeZone.getTimeZone(id);
    }
    
    TimeZone getZone() {
        return this.zone;
    }
    
    long getMillis() {
        return this.timeMillis;
    }
    
    void setMillis(final long timeMillis) {
        this.timeMillis = timeMillis;
    }
    
    /**
     * Checks DST in the wrapped zone at the stored instant, not at the current time.
     */
    boolean inDaylightAtTime() {
        return this.inDaylightTime(new Date(this.timeMillis));
    }
    
    @Override
    public final boolean useDaylightTime() {
        return this.zone.useDaylightTime();
    }
    
    @Override
    public final boolean inDaylightTime(final Date date) {
        return this.zone.inDaylightTime(date);
    }
    
    @Override
    public final int getOffset(final int era, final int year, final int month, final int day, final int dayOfWeek, final int milliseconds) {
        return this.zone.getOffset(era, year, month, day, dayOfWeek, milliseconds);
    }
    
    /**
     * Writes go to the wrapped zone; the fields this object inherits from TimeZone stay unchanged.
     */
    @Override
    public final void setRawOffset(final int rawOffset) {
        this.zone.setRawOffset(rawOffset);
    }
    
    @Override
    public final int getRawOffset() {
        return this.zone.getRawOffset();
    }
    
    @Override
    public final void setID(final String id) {
        this.zone.setID(id);
    }
    
    /**
     * The ID stored by the TimeZone superclass is never read.
     */
    @Override
    public final String getID() {
        return this.zone.getID();
    }
    
    /**
     * Prints the string-table labels around the zone id, raw offset, DST flag and instant.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(ClockTimeZone.strings[0]);
        sb.append(this.zone.getID());
        sb.append(ClockTimeZone.strings[1]);
        sb.append(this.zone.getRawOffset());
        sb.append(ClockTimeZone.strings[2]);
        sb.append(this.zone.useDaylightTime());
        sb.append(ClockTimeZone.strings[3]);
        sb.append(this.timeMillis);
        return sb.toString();
    }
    
    /**
     * equals depends on mutable DST state, so a constant hash is the only value that stays
     * consistent with it; every instance lands in one hash bucket.
     */
    @Override
    public int hashCode() {
        return 2;
    }
    
    @Override
    public boolean equals(final Object o) {
        // The instants themselves need not match. Two instances for one zone at different winter
        // instants are equal, but a summer and a winter instant are not.
        return o instanceof ClockTimeZone && this.zone.equals(((ClockTimeZone)o).getZone()) && ((ClockTimeZone)o).inDaylightAtTime() == this.inDaylightAtTime();
    }
    
    /**
     * Same scheme as Clock.decode, with a different five-value key.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 91;
                    break;
                default:
                    mask = 14;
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
    }
}
