// Stand-in for the outside master library: process-wide context giving the current time.
package com.nokia.em.bts.rp.master;

import java.util.Calendar;

public final class MasterContext {

    private static final MasterContext CURRENT = new MasterContext();

    private MasterContext() {
    }

    public static MasterContext current() {
        return CURRENT;
    }

    /** A new calendar set to the current time in the default time zone; callers may change it. */
    public Calendar calendar() {
        return Calendar.getInstance();
    }
}
