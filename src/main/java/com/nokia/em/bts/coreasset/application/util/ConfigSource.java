/*
 * Holds one base-station session: a fixed host and login, the BtsConnection that connect creates,
 * the configuration the tools cache, and the status of the last login. isConnected asks the live
 * connection, while isSuccessful, isInUse and isUnreachable look only at the stored status, so the
 * two can differ after a link drops. Each connect replaces the connection, and
 * ToolBase.waitForRestart relies on this when it reconnects in a loop.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

/**
 * The session with one base station: its address and login, the connection
 * and the configuration loaded from it.
 */
public class ConfigSource
{
    private final String host;
    private final String username;
    private final String password;
    private BtsConnection connection;
    private BtsConfiguration configuration;
    /**
     * Starts as UNREACHABLE, so a session that was never connected reports unreachable and maps to
     * code 4 in reportConnectionFailure.
     */
    private int status = BtsConnection.UNREACHABLE;

    public ConfigSource()
    {
        this(null, null, null);
    }

    public ConfigSource(String host, String username, String password)
    {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    /**
     * Connects and logs in; the outcome is told by isSuccessful, isInUse and
     * isUnreachable.
     */
    public void connect()
    {
        connection = new BtsConnection(host);
        // Overwrites status even when the login fails, so the flags always describe the latest
        // attempt.
        status = connection.connect(username, password);
    }

    public void close()
    {
        if (connection != null)
            connection.disconnect();
    }

    public String getTargetName()
    {
        return host;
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

    public BtsConnection getConnection()
    {
        return connection;
    }

    public BtsConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(BtsConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public String getConnectionInfo()
    {
        // Built by plain string concatenation, so a session made with the no-argument constructor
        // gives "null@null".
        return username + "@" + host;
    }

    public ParameterKey getParameterKey()
    {
        // Null until a configuration is set; each call wraps the current configuration in a new
        // key.
        return configuration == null ? null : new ParameterKey(configuration);
    }

    public String getVersion()
    {
        return configuration == null ? null : configuration.getVersion();
    }

    public boolean isConnected()
    {
        return connection != null && connection.isBTSConnected();
    }

    public boolean isSuccessful()
    {
        return status == BtsConnection.CONNECTED;
    }

    public boolean isInUse()
    {
        return status == BtsConnection.IN_USE;
    }

    public boolean isUnreachable()
    {
        return status == BtsConnection.UNREACHABLE;
    }
}
