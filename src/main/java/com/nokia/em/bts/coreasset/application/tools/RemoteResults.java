package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of the remote-control server: each client session with its duration.
 */
public class RemoteResults extends OperationResult
{
    private final Map<String, String> sessions = new LinkedHashMap<String, String>();

    public void addSession(String clientAddress, String duration)
    {
        // A client address seen again replaces its duration but keeps its first position.
        sessions.put(clientAddress, duration);
    }
}
