/*
 * Applies minimum and maximum tilt ranges to antenna units of one base station and reports the
 * outcome as a FeedbackResult. execute parses parallel lists of unit ids or tags and min/max tilts
 * into TiltRange entries, gets a connected ConfigSource and its configuration, then checks each
 * range's unit and calls setTiltAngles on it. setTiltAngles runs a scenario on a worker thread and
 * blocks until a TiltListener callback and a TiltStateListener status report, or a timeout, settle
 * the shared awaitingTilt and tiltSucceeded flags. Counts of trials, attempts and successes choose
 * the error code, and on full success a delta file may be executed.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.raml.runtime.deltascf.DeltaScfExecutor;
import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.message.TiltStatusMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetTiltRangeSingle extends BaseTiltSingle
{
    /**
     * Created once per execute on the connection, and read by each worker thread started in
     * setTiltAngles to build that unit's range scenario.
     */
    ScenarioRunner2 tiltScenario;
    /**
     * True while a unit's status report is still pending; set by setTiltAngles, cleared by
     * TiltStateListener on a matching report or by TiltListener on error, and read by the worker
     * under the unit's monitor.
     */
    boolean awaitingTilt;
    /**
     * Outcome of the current setTiltAngles call; it starts true and any failing step (scenario
     * exception, error callback, timeout, failed-tilt status, interrupt) sets it false.
     */
    boolean tiltSucceeded;
    
    /**
     * Returns error code 3 when parsing throws or yields null, 96 when no configuration can be
     * loaded, 95 when no unit could be attempted, 94 when any trial did not succeed, and otherwise
     * the delta executor's code if it reports a nonzero one.
     */
    @Override
    public OperationResult execute(final ConfigSource config, final RequestParams requestParams, final ParameterMap parameters) {
        this.readParameters(parameters);
        final String user = requestParams.getUsername();
        final String password = requestParams.getPassword();
        final Map options = this.getConnectionParameters(parameters);
        final FeedbackResult result = new FeedbackResult(super.targetName);
        List<TiltRange> tiltParams = null;
        try {
            // Any exception here, such as a non-numeric unit id or tilt value, becomes error code
            // 3.
            tiltParams = this.parseTiltRanges(parameters);
        }
        catch (Exception e3) {
            AppLog.error(SetTiltRangeSingle.messages[22]);
            result.setSuccess(false);
            result.setMessage(SetTiltRangeSingle.messages[20]);
            result.setErrorCode(3);
            return result;
        }
        // A null list means a required parameter was absent or the lists differ in length;
        // parseTiltRanges has already logged which.
        if (tiltParams == null) {
            result.setSuccess(false);
            result.setMessage(SetTiltRangeSingle.messages[11]);
            result.setErrorCode(3);
            return result;
        }
        boolean cfgSourceCreated = false;
        ConfigSource cfgSource = config;
        // Without a caller-supplied source one is opened with the request credentials;
        // cfgSourceCreated records this so the release below can tell the two cases apart.
        if (cfgSource == null) {
            cfgSource = this.createConfigSource(super.targetName, user, password, options);
            cfgSourceCreated = true;
        }
        if (cfgSource.isConnected()) {
            final BtsConnection connection = cfgSource.getConnection();
            BtsConfiguration configuration = cfgSource.getConfiguration();
            // Loading the configuration once and storing it back on the source lets later calls on
            // the same source reuse it.
            if (configuration == null) {
                configuration = this.loadConfiguration(cfgSource);
                cfgSource.setConfiguration(configuration);
            }
            result.setConfigurationInfo(this.describeConfiguration(configuration));
            if (configuration != null) {
                this.tiltScenario = new ScenarioRunner2(connection);
                int tiltOK = 0;
                int tiltAttempts = 0;
                int trialNo = 0;
                // trialNo counts every range, tiltAttempts only units that exist and have the
                // required status, tiltOK only ranges whose setTiltAngles returned true; missing
                // or wrongly-stated units are logged and skipped without an attempt.
                for (final TiltRange tiltParam : tiltParams) {
                    ++trialNo;
                    final AntennaUnit unit = this.findAntennaUnit(configuration, tiltParam);
                    if (unit == null) {
                        AppLog.error(new StringBuilder(SetTiltRangeSingle.messages[12]).append(tiltParam.getUnit()).append(SetTiltRangeSingle.messages[9]).append(super.targetName).toString());
                        continue;
                    }
                    if (!unit.getStatus().equalsIgnoreCase(SetTiltRangeSingle.messages[10])) {
                        AppLog.error(new StringBuilder(SetTiltRangeSingle.messages[8]).append(tiltParam.getUnit()).append(SetTiltRangeSingle.messages[14]).append(super.targetName).toString());
                        continue;
                    }
                    ++tiltAttempts;
                    // Blocks until this unit's tilt is settled or times out, so units are tilted
                    // strictly one after another.
                    if (!this.setTiltAngles(unit, tiltParam.getMinTilt(), tiltParam.getMaxTilt(), connection)) {
                        continue;
                    }
                    ++tiltOK;
                }
                // Example: three ranges where one unit is missing and two tilt fine give trialNo
                // 3, tiltAttempts 2 and tiltOK 2, so code 94 is reported; only all three
                // succeeding reaches the success branch.
                if (tiltAttempts == 0) {
                    AppLog.error(SetTiltRangeSingle.messages[18]);
                    result.setSuccess(false);
                    result.setMessage(SetTiltRangeSingle.messages[19]);
                    result.setErrorCode(95);
                }
                else if (trialNo != tiltOK) {
                    result.setSuccess(false);
                    result.setMessage(new StringBuilder(String.valueOf(tiltOK)).append("").append(trialNo).append(SetTiltRangeSingle.messages[21]).toString());
                    result.setErrorCode(94);
                }
                else {
                    result.setMessage(new StringBuilder(String.valueOf(tiltOK)).append("").append(trialNo).append(SetTiltRangeSingle.messages[17]).toString());
                    // Only on full success, and only when the source's version enables it, the
                    // scenario's changes are written to a delta file and executed; a nonzero
                    // executor code replaces the result's code and message.
                    if (DeltaScfExecutor.isEnabled(cfgSource.getVersion())) {
                        final File deltaFile = this.createDeltaFile(cfgSource, this.tiltScenario);
                        final DeltaScfExecutor executor = new DeltaScfExecutor(cfgSource, deltaFile);
                        final FeedbackResult feedbackResult = executor.execute(SetTiltRangeSingle.messages[13]);
                        if (feedbackResult.getErrorCode() != 0) {
                            result.setSuccess(false);
                            result.setErrorCode(feedbackResult.getErrorCode());
                            result.setMessage(feedbackResult.getMessage());
                        }
                    }
                }
            }
            else {
                AppLog.error(new StringBuilder(SetTiltRangeSingle.messages[16]).append(super.targetName).toString());
                result.setSuccess(false);
                result.setMessage(SetTiltRangeSingle.messages[15]);
                result.setErrorCode(96);
            }
            // Runs for both the configured and the no-configuration branch, but not when the
            // source never connected.
            this.releaseConnection(cfgSource, cfgSourceCreated);
        }
        else {
            this.reportConnectionFailure(result, cfgSource);
        }
        return result;
    }
    
    /**
     * Reads unit ids (or tags when no ids are given), minimum tilts and maximum tilts, and pairs
     * them by position into TiltRange entries. Returns null after logging when neither ids nor
     * tags are present, a tilt list is missing, or the three token counts differ; number format
     * errors propagate to execute.
     */
    private List<TiltRange> parseTiltRanges(final ParameterMap params) {
        final String unitIdStr = params.getValue(SetTiltRangeSingle.messages[7]);
        final String unitTagStr = params.getValue(SetTiltRangeSingle.messages[6]);
        final String minTiltStr = params.getValue(SetTiltRangeSingle.messages[4]);
        final String maxTiltStr = params.getValue(SetTiltRangeSingle.messages[3]);
        if (unitIdStr == null && unitTagStr == null) {
            AppLog.error(SetTiltRangeSingle.messages[1]);
            return null;
        }
        // When both ids and tags are supplied, ids win.
        setUseIds(unitIdStr != null);
        if (minTiltStr == null) {
            AppLog.error(SetTiltRangeSingle.messages[2]);
            return null;
        }
        if (maxTiltStr == null) {
            AppLog.error(SetTiltRangeSingle.messages[5]);
            return null;
        }
        final StringTokenizer unitId = new StringTokenizer(useIds ? unitIdStr : unitTagStr, "");
        final StringTokenizer minTilt = new StringTokenizer(minTiltStr, "");
        final StringTokenizer maxTilt = new StringTokenizer(maxTiltStr, "");
        // Counts must match so every unit token has exactly one min and one max token; for example
        // two units with three minimum values are rejected.
        if (unitId.countTokens() != minTilt.countTokens() || minTilt.countTokens() != maxTilt.countTokens()) {
            AppLog.error(SetTiltRangeSingle.messages[0]);
            return null;
        }
        final List<TiltRange> tiltParams = new ArrayList<TiltRange>();
        while (unitId.hasMoreTokens()) {
            final String unitIdName = unitId.nextToken();
            if (useIds) {
                // Unit ids must be numeric; a bad one aborts parsing with an exception
                Integer.valueOf(unitIdName);
            }
            // Tokens are consumed in lockstep, so the i-th unit gets the i-th min and i-th max;
            // Float.valueOf throws on a non-numeric tilt.
            final TiltRange tiltRange = new TiltRange(unitIdName, Float.valueOf(minTilt.nextToken()), Float.valueOf(maxTilt.nextToken()));
            tiltParams.add(tiltRange);
        }
        return tiltParams;
    }
    
    /**
     * Resets both shared flags, subscribes a status listener for this unit, and runs the scenario
     * on a separate thread that the caller joins. The worker first waits on the TiltListener for
     * the done or error callback, then, if still successful, waits on the unit for the status
     * report. The listener is unsubscribed after the join whatever the outcome.
     */
    private boolean setTiltAngles(final AntennaUnit unit, final float minTilt, final float maxTilt, final BtsConnection connection) {
        this.awaitingTilt = true;
        this.tiltSucceeded = true;
        final TiltStateListener stateListener = new TiltStateListener(unit);
        connection.subscribeNotification(stateListener);
        final AntennaTiltListener tiltListener = new TiltListener(unit);
        final Thread tiltThread = new Thread() {
            @Override
            public void run() {
                // The scenario is started while holding the listener's monitor, so a callback from
                // another thread cannot notify before wait() releases it.
                synchronized (tiltListener) {
                    try {
                        SetTiltRangeSingle.this.tiltScenario.createTiltRangeScenario(tiltListener, unit.getId(), minTilt, maxTilt).execute();
                        tiltListener.wait();
                    }
                    catch (Exception e2) {
                        AppLog.error(new StringBuilder(SetTiltRangeSingle.tiltThreadMessages[0]).append(SetTiltRangeSingle.this.getUnitName(unit)).append(SetTiltRangeSingle.tiltThreadMessages[5]).append(SetTiltRangeSingle.this.targetName).toString(), e2);
                        SetTiltRangeSingle.this.tiltSucceeded = false;
                    }
                }
                if (SetTiltRangeSingle.this.tiltSucceeded) {
                    // Wait for the unit status report from TiltStateListener, unless it came already
                    synchronized (unit) {
                        try {
                            if (SetTiltRangeSingle.this.awaitingTilt) {
                                // Example: with additionalWaitMs of 5000 the report is awaited up
                                // to 75000 ms; awaitingTilt is checked before and after because
                                // the report may have arrived earlier, and still being true
                                // afterwards means a timeout.
                                unit.wait(60000 + SetTiltRangeSingle.this.additionalWaitMs + 10000);
                            }
                            if (SetTiltRangeSingle.this.awaitingTilt) {
                                AppLog.error(new StringBuilder(SetTiltRangeSingle.tiltThreadMessages[10]).append(SetTiltRangeSingle.this.getUnitName(unit)).append(SetTiltRangeSingle.tiltThreadMessages[2]).append(SetTiltRangeSingle.this.targetName).toString());
                                SetTiltRangeSingle.this.tiltSucceeded = false;
                            }
                            else if (SetTiltRangeSingle.this.hasTiltFailed(unit)) {
                                AppLog.error(new StringBuilder(SetTiltRangeSingle.tiltThreadMessages[7]).append(SetTiltRangeSingle.this.getUnitName(unit)).append(SetTiltRangeSingle.tiltThreadMessages[3]).append(SetTiltRangeSingle.this.getTiltFailure(unit)).append(SetTiltRangeSingle.tiltThreadMessages[6]).append(SetTiltRangeSingle.this.targetName).toString());
                                SetTiltRangeSingle.this.tiltSucceeded = false;
                            }
                            else {
                                AppLog.debug(new StringBuilder(SetTiltRangeSingle.tiltThreadMessages[4]).append(SetTiltRangeSingle.this.getUnitName(unit)).append(SetTiltRangeSingle.tiltThreadMessages[9]).append(SetTiltRangeSingle.this.targetName).toString());
                            }
                        }
                        catch (InterruptedException interrupted) {
                            AppLog.error(new StringBuilder(SetTiltRangeSingle.tiltThreadMessages[1]).append(SetTiltRangeSingle.this.getUnitName(unit)).append(SetTiltRangeSingle.tiltThreadMessages[8]).append(SetTiltRangeSingle.this.targetName).toString(), interrupted);
                            SetTiltRangeSingle.this.tiltSucceeded = false;
                        }
                    }
                }
                // Wakes any thread waiting on the worker thread object once the outcome is
                // settled.
                synchronized (this) {
                    this.notify();
                }
            }
        };
        tiltThread.start();
        // join returns only after the worker finishes, so tiltSucceeded is settled when read
        // below.
        synchronized (tiltThread) {
            try {
                tiltThread.join();
            }
            catch (Exception ex) {
                this.tiltSucceeded = false;
                // Restores the interrupt status on the calling thread after counting the unit as
                // failed.
                Thread.currentThread().interrupt();
            }
        }
        // Each call subscribes its own listener, so removing it here keeps listeners from piling
        // up across units.
        connection.unsubscribeNotification(stateListener);
        return this.tiltSucceeded;
    }
    
    @Override
    protected String getToolName() {
        return SetTiltRangeSingle.messages[23];
    }
    
    // Masked text is restored by XOR with a repeating five-value key
    private static String[] unmask(final String[] masked, final int[] key) {
        // Example: index 7 of a string is XORed with key[2] because 7 % 5 is 2; intern() makes
        // equal results share one instance.
        final String[] plain = new String[masked.length];
        for (int i = 0; i < masked.length; ++i) {
            final char[] chars = masked[i].toCharArray();
            for (int j = 0; j < chars.length; ++j) {
                chars[j] = (char)(chars[j] ^ key[j % 5]);
            }
            plain[i] = new String(chars).intern();
        }
        return plain;
    }
    
    /**
     * Ends the status wait in setTiltAngles when a type-10 tilt status message names this unit's
     * id together with the expected status value.
     */
    private final class TiltStateListener implements BtsNotificationListener
    {
        private final AntennaUnit unit;
        
        private TiltStateListener(final AntennaUnit unit) {
            this.unit = unit;
        }
        
        @Override
        public void btsNotificationReceived(final BtsMessage message) {
            if (message instanceof TiltStatusMessage) {
                final TiltStatusMessage tiltStatusMessage = (TiltStatusMessage)message;
                if (tiltStatusMessage.getType() == 10) {
                    this.handleTiltReport(tiltStatusMessage);
                }
            }
        }
        
        /**
         * Scans only nodes with children, comparing each name and first child's text
         * case-insensitively; the id and status nodes may come in any order, but both must appear
         * in the same message.
         */
        private void handleTiltReport(final TiltStatusMessage message) {
            final NodeList nodes = message.getNodes();
            boolean foundId = false;
            boolean foundStatus = false;
            for (int i = 0; i < nodes.getLength(); ++i) {
                final Node node = nodes.item(i);
                if (node.hasChildNodes()) {
                    final String nodeName = node.getNodeName();
                    final String nodeValue = node.getFirstChild().getNodeValue();
                    if (!messages[1].equalsIgnoreCase(nodeName) || !nodeValue.equalsIgnoreCase(String.valueOf(this.unit.getId()))) {
                        if (messages[3].equalsIgnoreCase(nodeName) && messages[2].equalsIgnoreCase(nodeValue)) {
                            foundStatus = true;
                        }
                    }
                    else {
                        foundId = true;
                    }
                }
            }
            if (foundId && foundStatus) {
                // The 10-second pause runs while holding the unit's monitor, so the worker cannot
                // resume from its wait until it ends and awaitingTilt is cleared; an interrupted
                // pause is logged but still clears the flag.
                synchronized (this.unit) {
                    try {
                        Logger.getLogger(this.getClass()).debug(messages[4]);
                        TimeUnit.MILLISECONDS.sleep(10000L);
                    }
                    catch (InterruptedException ex) {
                        AppLog.error(messages[0], ex);
                    }
                    SetTiltRangeSingle.this.awaitingTilt = false;
                    this.unit.notify();
                }
            }
        }
        
        private static final String[] messages = unmask(new String[] { "", "", "", "", "" }, new int[] { 118, 45, 120, 10, 73 });
    }
    
    /**
     * Receives the scenario's completion callbacks and wakes the worker thread waiting on this
     * listener.
     */
    private final class TiltListener extends AntennaTiltListener
    {
        private final AntennaUnit unit;
        
        private TiltListener(final AntennaUnit unit) {
            this.unit = unit;
        }
        
        @Override
        public void onTiltDone() {
            AppLog.debug(new StringBuilder(TiltListener.messages[3]).append(SetTiltRangeSingle.this.getUnitName(this.unit)).append(TiltListener.messages[2]).append(SetTiltRangeSingle.this.targetName).toString());
            synchronized (this) {
                this.notify();
            }
        }
        
        /**
         * Clearing awaitingTilt along with tiltSucceeded means the worker skips the status wait,
         * since it waits on the unit only while tiltSucceeded is still true.
         */
        @Override
        public void onTiltError(final int tiltErrorCode) {
            AppLog.error(new StringBuilder(TiltListener.messages[0]).append(SetTiltRangeSingle.this.getUnitName(this.unit)).append(TiltListener.messages[1]).append(SetTiltRangeSingle.this.targetName).toString());
            synchronized (this) {
                SetTiltRangeSingle.this.tiltSucceeded = false;
                SetTiltRangeSingle.this.awaitingTilt = false;
                this.notify();
            }
        }
        
        private static final String[] messages = unmask(new String[] { "", "", "", "" }, new int[] { 67, 105, 109, 61, 115 });
    }
    
    /**
     * Parameter names, log lines and result messages are read by fixed index, so reordering
     * entries changes what each use reads.
     */
    private static final String[] messages = unmask(new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "" }, new int[] { 51, 93, 118, 121, 107 });
    
    private static final String[] tiltThreadMessages = unmask(new String[] {
            "", "", "", "", "", "", "", "", "", "", "" }, new int[] { 50, 126, 117, 50, 57 });
}
