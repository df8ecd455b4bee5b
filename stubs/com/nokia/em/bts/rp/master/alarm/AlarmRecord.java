// Stand-in for the outside master library: one alarm reported by a base station.
package com.nokia.em.bts.rp.master.alarm;

public class AlarmRecord {

    private final long id;

    public AlarmRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
