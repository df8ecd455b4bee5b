package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the tools that run one operation on one base station.
 */
public abstract class ToolBase
{
    /** Counts the values that the parsers and converters set. */
    public static int counter;

    /** Non-zero switches the synchronisers to their alternate flow. */
    public static int flag;

    /** Address of the base station the tool works on. */
    protected String targetName;

    /** Time to wait for an answer of the base station, in milliseconds. */
    protected long timeout = 60000;

    /** Whether the run logs its debug details: when the log is at debug level. */
    protected boolean debugEnabled = Logger.getLogger(getClass()).isDebugEnabled();

    /** Whether the run keeps its temporary files: when the log is at trace level. */
    protected boolean keepTemporaryFiles = Logger.getLogger(getClass()).isTraceEnabled();

    /**
     * Starts true, so a new tool counts as busy until setBusy(false).
     */
    private volatile boolean busy = true;

    /** The session that createConfigSource opened for the run, if any. */
    private ConfigSource ownConfigSource;

    private SWUpdateAbortThread abortThread;

    /**
     * Runs the tool on one base station; with a null source the tool opens and
     * closes a connection of its own from the request parameters.
     */
    public abstract OperationResult execute(ConfigSource configSource, RequestParams requestParams, ParameterMap parameters);

    protected abstract String getToolName();

    public boolean isBusy()
    {
        return busy;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public void setTarget(String target)
    {
        // Stops the listener of the previous run before the target changes.
        reset();
        targetName = target;
    }

    public void resetTarget()
    {
        targetName = null;
    }

    public String getDescription()
    {
        return getToolName() + " " + targetName;
    }

    /**
     * Stops the running operation and releases the connection.
     */
    public void close(ConfigSource configSource, boolean release)
    {
        // Abort first so the operation stops before its connection closes.
        abort();
        releaseConnection(configSource, release);
    }

    /** Clears the state of a previous run. */
    protected void reset()
    {
        // Closing a listener still blocked in accept makes it log the closed socket as an error.
        if (abortThread != null)
            abortThread.stop();
        abortThread = null;
    }

    /** Stops the running operation. */
    protected void abort()
    {
    }

    protected void readParameters(ParameterMap parameters)
    {
    }

    /**
     * Returns the options of the run, each with its first value.
     */
    protected Map<String, String> getConnectionParameters(ParameterMap parameters)
    {
        Map<String, String> options = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : parameters.entrySet())
            options.put(entry.getKey(), entry.getValue().isEmpty() ? null : entry.getValue().get(0));
        return options;
    }

    /**
     * Opens a session with the base station at the target address.
     */
    protected ConfigSource createConfigSource(String target, String user, String password, Map<String, String> options)
    {
        ConfigSource configSource = new ConfigSource(target, user, password);
        // Connects at once; the caller checks the outcome through isConnected or the status
        // getters.
        configSource.connect();
        // Remembered so closeScenario can close this session later; a session handed to the run is
        // never stored here.
        ownConfigSource = configSource;
        return configSource;
    }

    /**
     * Checks the session of the run: true when it is connected to the
     * tool's target. A tool without a target takes the session's.
     */
    protected boolean validateBts(ConfigSource configSource)
    {
        // Adopts the session's target only when none was set, so a set target must match the
        // session's exactly.
        if (targetName == null)
            targetName = configSource.getTargetName();
        return configSource.isConnected() && targetName != null && targetName.equals(configSource.getTargetName());
    }

    /**
     * Reads the report file that the base station announced when its
     * scenario completed and writes it to a temporary file; null when none
     * was announced or the base station does not hand it over.
     */
    protected File receiveReportFile(ConfigSource configSource, ScenarioRunner scenarioRunner)
    {
        String name = scenarioRunner.getReportFile();
        if (name == null)
            return null;
        // Waits up to timeout milliseconds, 60000 by default.
        String content = configSource.getConnection().readFile(name, timeout);
        if (content == null)
            return null;
        try
        {
            // Created in the system temporary directory with a generated name; nothing here
            // deletes it.
            File file = Files.createTempFile(null, null).toFile();
            // Written as UTF-8 whatever the platform's default charset.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return file;
        }
        catch (IOException e)
        {
            // valueOf gives the text "null" when the exception has no message.
            AppLog.error(String.valueOf(e.getMessage()), e);
            return null;
        }
    }

    /**
     * Ends the run's work on the base station: closes the session that the
     * run opened itself; a session handed to the run stays open.
     */
    protected void closeScenario()
    {
        // Passing null is harmless: releaseConnection skips it.
        releaseConnection(ownConfigSource, true);
        ownConfigSource = null;
    }

    /**
     * Returns the directory the tool writes its files to, the working
     * directory, ending with a separator.
     */
    protected String getOutputDirectory()
    {
        // For example a working directory /home/op/run gives "/home/op/run/" on Unix.
        return new File("").getAbsolutePath() + File.separator;
    }

    /**
     * Reads the configuration of the connected base station and keeps it in
     * the session; null when the base station does not answer.
     */
    protected BtsConfiguration loadConfiguration(ConfigSource configSource)
    {
        BtsConfiguration configuration = BtsConfiguration.load(configSource.getConnection(), timeout);
        // Cached in the session even when null, so a failed read leaves no earlier configuration
        // behind.
        configSource.setConfiguration(configuration);
        return configuration;
    }

    protected String describeConfiguration(BtsConfiguration configuration)
    {
        return configuration == null ? null : configuration.toString();
    }

    /**
     * Closes the connection when the tool opened it itself.
     */
    protected void releaseConnection(ConfigSource configSource, boolean release)
    {
        // A session handed in with release false is left open; null is ignored.
        if (release && configSource != null)
            configSource.close();
    }

    /**
     * Fills the result of a run whose connection could not be opened: 5 when
     * the base station is in use, 4 when it cannot be reached, 6 when it
     * refused the login.
     */
    protected void reportConnectionFailure(OperationResult result, ConfigSource configSource)
    {
        result.setSuccess(false);
        result.setConnectionInfo(configSource.getConnectionInfo());
        // In use is checked before unreachable; anything else, including a refused login, gives 6.
        if (configSource.isInUse())
            result.setErrorCode(5);
        else if (configSource.isUnreachable())
            result.setErrorCode(4);
        else
            result.setErrorCode(6);
    }

    /**
     * Undoes a completed operation: waits until the base station is back
     * after its restart.
     */
    protected void performRollback(ConfigSource configSource, OperationResult result)
    {
        waitForRestart(configSource, result);
    }

    /**
     * Remembered so the next reset or setTarget stops it.
     */
    protected void registerAbortThread(SWUpdateAbortThread abortThread)
    {
        this.abortThread = abortThread;
    }

    /**
     * Reconnects to a restarting base station until it accepts the login
     * again; error code 8 when it does not within the timeout.
     */
    protected void waitForRestart(ConfigSource configSource, OperationResult result)
    {
        // Close first so each attempt builds a fresh connection instead of reusing the dropped
        // one.
        configSource.close();
        // The deadline is timeout from now: with 60000 ms about 60 attempts one second apart.
        long end = System.currentTimeMillis() + timeout;
        do
        {
            try
            {
                // Each attempt waits one second first, giving the base station time before the
                // first reconnect.
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Interruption stops waiting; the check below then decides between success and
                // code 8.
                break;
            }
            configSource.connect();
        }
        while (!configSource.isSuccessful() && System.currentTimeMillis() < end);
        // Judged on the last login's status, not on whether the connection is still open.
        if (!configSource.isSuccessful())
        {
            result.setSuccess(false);
            result.setErrorCode(8);
        }
    }

    protected String getErrorText(int code)
    {
        return String.valueOf(code);
    }
}
