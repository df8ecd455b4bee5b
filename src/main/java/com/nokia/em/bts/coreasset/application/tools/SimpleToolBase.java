/*
 * Drives the fixed order of a one-scenario run. It makes a fresh result, reads generic then
 * tool-specific parameters, and gets a session. It then makes sure a configuration is loaded,
 * records the connection and configuration info, runs the scenario and releases the session. The
 * protected fields are the state that runScenario reads and fills, and execute sets them before
 * calling it.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.util.ParameterMap;

/**
 * Base of the tools that read their parameters, connect and then run one
 * scenario; the subclass fills the result while its scenario runs.
 */
public abstract class SimpleToolBase extends ToolBase
{
    protected ConfigSource configSource;
    protected BtsConnection btsConnection;
    protected BtsConfiguration btsInfo;
    protected OperationResult toolResult;

    /** Reads the tool's own parameters; throws when one is missing or bad. */
    protected abstract void loadParameter(ParameterMap parameters) throws Exception;

    /** Runs the tool's scenario on the connected base station. */
    protected abstract void runScenario();

    @Override
    public OperationResult execute(ConfigSource source, RequestParams requestParams, ParameterMap parameters)
    {
        // A new result on each call, so a result returned by an earlier run is not changed by this
        // one.
        toolResult = new OperationResult();
        readParameters(parameters);
        try
        {
            loadParameter(parameters);
        }
        catch (Exception e)
        {
            toolResult.setSuccess(false);
            // Code 3 marks a bad or missing parameter; this return comes before any session is
            // opened.
            toolResult.setErrorCode(3);
            return toolResult;
        }
        // True only when this run opens its own session; a session handed in by the caller is left
        // open at the end.
        boolean release = source == null;
        configSource = release ? createConfigSource(targetName, requestParams.getUsername(),
                requestParams.getPassword(), getConnectionParameters(parameters)) : source;
        if (!configSource.isConnected())
        {
            // Error codes 5, 4 or 6, taken from the session's login status.
            reportConnectionFailure(toolResult, configSource);
            return toolResult;
        }
        btsConnection = configSource.getConnection();
        btsInfo = configSource.getConfiguration();
        // A configuration already cached in the session is reused; otherwise loadConfiguration
        // reads it and stores it in the session for later runs.
        if (btsInfo == null)
            btsInfo = loadConfiguration(configSource);
        toolResult.setConnectionInfo(configSource.getConnectionInfo());
        toolResult.setConfigurationInfo(describeConfiguration(btsInfo));
        if (btsInfo == null)
        {
            AppLog.error(getToolName() + targetName);
            toolResult.setSuccess(false);
            // Code 70 when no configuration could be read; the scenario is skipped, but the
            // session is still released below.
            toolResult.setErrorCode(70);
        }
        else
        {
            runScenario();
        }
        releaseConnection(configSource, release);
        return toolResult;
    }
}
