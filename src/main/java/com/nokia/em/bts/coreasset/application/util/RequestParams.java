/*
 * Holds the fixed host and login of one target, plus an attempt count and a running flag that the
 * caller updates between tries. Attempts start at 0 and running starts false. SimpleToolBase reads
 * only the username and password, and only when it opens its own session.
 */
package com.nokia.em.bts.coreasset.application.util;

/**
 * Address and login of one base station in a tool run, with the run's
 * attempt bookkeeping.
 */
public class RequestParams
{
    private final String host;
    private final String username;
    private final String password;
    private int attempts;
    private boolean running;

    public RequestParams(String host, String username, String password)
    {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    public String getHost()
    {
        return host;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public int getAttempts()
    {
        return attempts;
    }

    public void setAttempts(int attempts)
    {
        this.attempts = attempts;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }
}
