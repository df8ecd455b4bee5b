// Stand-in for the outside master library: receives the notifications a base station pushes.
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public interface BtsNotificationListener {

    /** Called on the connection's notification thread for every notification received. */
    void btsNotificationReceived(BtsMessage message);
}
