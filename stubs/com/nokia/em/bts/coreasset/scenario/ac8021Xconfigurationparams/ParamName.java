// Stand-in for the outside scenario library: name of an 802.1X parameter, one instance per node name.
package com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams;

import java.util.HashMap;
import java.util.Map;

public final class ParamName {

    private static final Map<String, ParamName> NAMES = new HashMap<>();

    /** Read-only status of the port's client; never sent in a change. */
    public static final ParamName PORT_NETWORK_ACCESS_SECURITY_CLIENT_STATUS =
            of("portNetworkAccessSecurityClientStatus");

    private final String nodeName;

    private ParamName(String nodeName) {
        this.nodeName = nodeName;
    }

    /** The one instance for a node name, so that instances compare by identity. */
    static synchronized ParamName of(String nodeName) {
        return NAMES.computeIfAbsent(nodeName, ParamName::new);
    }

    public String getNodeName() {
        return nodeName;
    }

    @Override
    public String toString() {
        return nodeName;
    }
}
