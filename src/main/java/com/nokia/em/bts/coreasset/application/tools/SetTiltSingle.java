/*
 * Sets the tilt of one or more antenna units over a base station connection and reports the
 * outcome as a FeedbackResult. execute parses paired unit and tilt lists into TiltRange objects
 * and obtains or creates a ConfigSource. It then loads the configuration and calls applyTilt for
 * each unit that is found and whose status matches the required value. applyTilt runs a scenario
 * on a worker thread and blocks until that thread ends; the thread waits first for a TiltListener
 * callback and then for a TiltStateListener notification, and both write the shared tiltPending
 * and tiltSucceeded flags. A result code is chosen from the counts, and when all units are tilted
 * and DeltaScfExecutor is enabled for the version, a delta file built from the same scenario
 * runner is executed.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.raml.runtime.deltascf.DeltaScfExecutor;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetTiltSingle extends BaseTiltSingle {

    /**
     * Created in execute for the current connection and read by applyTilt's worker thread, so
     * execute must set it before any tilt is applied; createDeltaFile later receives the same
     * instance.
     */
    ScenarioRunner2 tiltCommander;
    /**
     * True from the start of applyTilt until a matching state notification arrives or a tilt error
     * is reported; the worker waits on the unit while it is true and counts it as a failure if it
     * is still true after the timeout.
     */
    boolean tiltPending;
    /**
     * Outcome of the current applyTilt call. It is set true at the start and only cleared
     * afterwards by the worker, the error callback or an interrupted join; applyTilt returns it.
     */
    boolean tiltSucceeded;

    /**
     * Read by execute, parseTiltRanges and getToolName for log text, result messages, parameter
     * names and the status value that units are compared against.
     */
    private static final String[] strings = decodeStrings();

    // Builds the string table of this class from its encoded form.
    private static String[] decodeStrings() {
        // The array has 22 slots and the switch below stores exactly one entry per pass, filling
        // indices 0 to 21.
        final String decoded[] = new String[22];
        int index = 0;
        String s = "";
        int next = -1;
        do {
            final char chars[] = s.toCharArray();
            int pos = 0;
            int length = chars.length;
            for(; pos < length; ++pos)
            {
                // The XOR key character depends on pos % 5, so five key characters are used in
                // turn and the cycle repeats from position 5.
                chars[pos] = (char)(chars[pos] ^ (pos % 5 == 0 ? '\037' : pos % 5 == 1 ? '3' : pos % 5 == 2 ? '#' : pos % 5 != 3 ? 'W' : 'f'));
            }
            s = (new String(chars)).intern();
            // next starts at -1, so the first pass takes the default branch and stores index 0;
            // each case then stores one entry and advances next by one, until case 20 stores index
            // 21 and returns.
            switch(next)
            {
            default:
                decoded[index++] = s;
                s = "";
                next = 0;
                break;

            case 0:
                decoded[index++] = s;
                s = "";
                next = 1;
                break;

            case 1:
                decoded[index++] = s;
                s = "";
                next = 2;
                break;

            case 2:
                decoded[index++] = s;
                s = "";
                next = 3;
                break;

            case 3:
                decoded[index++] = s;
                s = "";
                next = 4;
                break;

            case 4:
                decoded[index++] = s;
                s = "";
                next = 5;
                break;

            case 5:
                decoded[index++] = s;
                s = "";
                next = 6;
                break;

            case 6:
                decoded[index++] = s;
                s = "";
                next = 7;
                break;

            case 7:
                decoded[index++] = s;
                s = "";
                next = 8;
                break;

            case 8:
                decoded[index++] = s;
                s = "";
                next = 9;
                break;

            case 9:
                decoded[index++] = s;
                s = "";
                next = 10;
                break;

            case 10:
                decoded[index++] = s;
                s = "";
                next = 11;
                break;

            case 11:
                decoded[index++] = s;
                s = "";
                next = 12;
                break;

            case 12:
                decoded[index++] = s;
                s = "";
                next = 13;
                break;

            case 13:
                decoded[index++] = s;
                s = "";
                next = 14;
                break;

            case 14:
                decoded[index++] = s;
                s = "";
                next = 15;
                break;

            case 15:
                decoded[index++] = s;
                s = "";
                next = 16;
                break;

            case 16:
                decoded[index++] = s;
                s = "";
                next = 17;
                break;

            case 17:
                decoded[index++] = s;
                s = "";
                next = 18;
                break;

            case 18:
                decoded[index++] = s;
                s = "";
                next = 19;
                break;

            case 19:
                decoded[index++] = s;
                s = "";
                next = 20;
                break;

            case 20:
                decoded[index] = s;
                return decoded;
            }
        } while(true);
    }

    /**
     * Clears both tilt flags after the base reset, so a reused instance starts without a previous
     * tilt's outcome.
     */
    @Override
    protected void reset()
    {
        super.reset();
        tiltPending = false;
        tiltSucceeded = false;
    }

    /**
     * Every return path yields the FeedbackResult built here; failures set success false and one
     * of the error codes 3, 94, 95 or 96, or the code passed on from the delta step.
     */
    @Override
    public OperationResult execute(ConfigSource configSrc, RequestParams reqParams, ParameterMap paramMap)
    {
        // Parameters are read before anything else uses the map.
        readParameters(paramMap);
        String user = reqParams.getUsername();
        String password = reqParams.getPassword();

        // Used only when no config source is supplied and one has to be created.
        Map additionalParams = getConnectionParameters(paramMap);

        AntennaUnit antUnit = null;
        FeedbackResult operationRes = new FeedbackResult(targetName);

        List<TiltRange> tiltRanges;

        // Integer.valueOf and Float.valueOf in parseTiltRanges throw NumberFormatException on bad
        // tokens; the exception is caught here and reported with error code 3, the same code used
        // for the null result below.
        try
        {
            tiltRanges = parseTiltRanges(paramMap);
        }
        catch (Exception ex)
        {
            AppLog.error(strings[16], ex);
            operationRes.setSuccess(false);
            operationRes.setMessage(strings[17]);
            operationRes.setErrorCode(3);
            return operationRes;
        }

        // parseTiltRanges returns null after logging one of three problems: no unit list, no tilt
        // list, or unequal token counts.
        if (tiltRanges == null)
        {
            // Return immediately with an error
            operationRes.setSuccess(false);
            operationRes.setMessage(strings[12]);
            operationRes.setErrorCode(3);

            return operationRes;
        }

        // The flag records whether this call created the config source and is passed to
        // releaseConnection on every connected path.
        boolean isStandaloneApp = false;
        if (configSrc == null)
        {
            isStandaloneApp = true;
            configSrc = createConfigSource(targetName, user, password, additionalParams);
        }

        // When not connected, only reportConnectionFailure runs; releaseConnection is not called
        // on that path.
        if (configSrc.isConnected())
        {
            BtsConnection btsConn = configSrc.getConnection();
            BtsConfiguration configuration = configSrc.getConfiguration();

            // The configuration is loaded at most once per source; later calls with the same
            // source reuse the cached object.
            if (configuration == null)
            {
                configuration = loadConfiguration(configSrc);

                // Cache the configuration in the config source.
                configSrc.setConfiguration(configuration);
            }

            // describeConfiguration runs before the null check, so it receives null when loading
            // returned nothing.
            operationRes.setConfigurationInfo(describeConfiguration(configuration));

            // The connection is released here because this path returns before the common release
            // at the end.
            if (configuration == null)
            {
                AppLog.error(new StringBuilder(strings[21]).append(targetName).toString());
                operationRes.setSuccess(false);
                operationRes.setMessage(strings[13]);
                operationRes.setErrorCode(96);
                releaseConnection(configSrc, isStandaloneApp);
                return operationRes;
            }

            // All tilts of this call go through one runner on this connection.
            tiltCommander = new ScenarioRunner2(btsConn);

            // targeted counts every range, including those skipped for a missing unit or wrong
            // status; attempts counts only ranges passed to applyTilt. Example: three ranges, one
            // unknown unit and two successful tilts give targeted 3, attempts 2, successes 2, so
            // the result is error 94 because 2 differs from 3.
            int numOfAntUnitsTargeted = 0;
            int numOfAntUnitsTiltedSuccessfully = 0;
            int numOfTiltAttempts = 0;
            Iterator<TiltRange> itRange = tiltRanges.iterator();
            for (boolean cont = itRange.hasNext(); cont; cont = itRange.hasNext())
            {
                ++numOfAntUnitsTargeted;

                TiltRange tiltRange = itRange.next();
                antUnit = findAntennaUnit(configuration, tiltRange);

                // A missing unit is logged and skipped but still counts as targeted, so the call
                // cannot end in full success.
                if (antUnit == null)
                {
                    AppLog.error(new StringBuilder(strings[9]).append(tiltRange.getUnit()).append(strings[15]).append(targetName).toString());
                    continue;
                }

                // Only units whose status equals the table value, ignoring case, are tilted; the
                // others are logged and skipped.
                if (!antUnit.getStatus().equalsIgnoreCase(strings[14]))
                {
                    AppLog.error(new StringBuilder(strings[7]).append(tiltRange.getUnit()).append(strings[10]).append(targetName).toString());
                    continue;
                }
                else
                {
                    ++numOfTiltAttempts;
                    // applyTilt blocks until its worker thread ends, so units are tilted one at a
                    // time in list order.
                    boolean tiltSuccess = applyTilt(antUnit, tiltRange.getTilt(), btsConn);

                    if (tiltSuccess == true)
                    {
                        ++numOfAntUnitsTiltedSuccessfully;
                    }
                }
            }

            // If nothing was attempted, the result is error 95, whatever the number of targets.
            if (numOfTiltAttempts == 0)
            {
                AppLog.error(strings[18]);
                operationRes.setSuccess(false);
                operationRes.setMessage(strings[8]);
                operationRes.setErrorCode(95);
            }
            else if (numOfAntUnitsTiltedSuccessfully != numOfAntUnitsTargeted)
            {
                // Some targeted unit was skipped or failed to tilt.
                operationRes.setSuccess(false);
                operationRes.setMessage(numOfAntUnitsTiltedSuccessfully + "" + numOfAntUnitsTargeted + strings[19]);
                operationRes.setErrorCode(94);
            }
            else
            {
                operationRes.setMessage(numOfAntUnitsTiltedSuccessfully + "" + numOfAntUnitsTargeted + strings[11]);

                // The delta step runs only after every targeted unit tilted; a non-zero error code
                // from it replaces the overall result with its own code and message.
                if (DeltaScfExecutor.isEnabled(configSrc.getVersion()) == true)
                {
                    File deltaFile = createDeltaFile(configSrc, tiltCommander);
                    FeedbackResult deltaScfResult = new DeltaScfExecutor(configSrc, deltaFile).execute(strings[20]);

                    if (deltaScfResult.getErrorCode() != 0)
                    {
                        operationRes.setSuccess(false);
                        operationRes.setErrorCode(deltaScfResult.getErrorCode());
                        operationRes.setMessage(deltaScfResult.getMessage());
                    }
                }
            }

            // Reached on every connected path except the null configuration case, which released
            // earlier.
            releaseConnection(configSrc, isStandaloneApp);
        }
        else
        {
            reportConnectionFailure(operationRes, configSrc);
        }

        return operationRes;
    }

    private List<TiltRange> parseTiltRanges(ParameterMap params)
    {
        String unitIds;
        String unitNames;
        String tiltValuesStr;

        // When both ids and names are given, ids win, because useIds is set from unitIds alone.
        unitIds = params.getValue(strings[2]);
        unitNames = params.getValue(strings[3]);
        tiltValuesStr = params.getValue(strings[6]);

        if (unitIds == null && unitNames == null)
        {
            AppLog.error(strings[1]);
            return null;
        }
        else
        {
            // The choice is passed to setUseIds before useIds is read below to pick which list to
            // tokenize.
            setUseIds(unitIds != null);
        }

        if (tiltValuesStr == null)
        {
            AppLog.error(strings[4]);
            return null;
        }

        // Every range needs exactly one tilt value.
        List<TiltRange> tiltRanges = new ArrayList<TiltRange>();
        StringTokenizer rangeSt = new StringTokenizer(useIds ? unitIds : unitNames, "");
        StringTokenizer tiltValSt = new StringTokenizer(tiltValuesStr, "");

        // Counts are compared before any token is consumed, so the loop below always finds a unit
        // token for each tilt token.
        if (rangeSt.countTokens() != tiltValSt.countTokens())
        {
            AppLog.error(strings[5]);
            return null;
        }

        while (tiltValSt.hasMoreTokens())
        {
            String unit = rangeSt.nextToken();

            // Ranges of the first kind must be numeric; a bad one throws here.
            if (useIds)
            {
                // The parsed value is discarded; the exception propagates to execute, which
                // reports error code 3.
                Integer.valueOf(unit);
            }

            // The unit is kept as its string token; a non-numeric tilt token makes Float.valueOf
            // throw to execute as well.
            TiltRange tiltRange = new TiltRange(unit, Float.valueOf(tiltValSt.nextToken()).floatValue());
            tiltRanges.add(tiltRange);
        }

        return tiltRanges;
    }

    private boolean applyTilt(AntennaUnit antUnit, float tiltValue, BtsConnection btsConn)
    {
        // Both flags are set before the listeners exist, so callbacks for this tilt can only clear
        // them; success starts true and each failure path sets it false.
        tiltPending = true;
        tiltSucceeded = true;

        // Subscribed for the whole call and unsubscribed only after the worker thread has been
        // joined.
        final TiltStateListener stateListener = new TiltStateListener(antUnit);
        btsConn.subscribeNotification(stateListener);

        final AntennaTiltListener tiltListener = new TiltListener(antUnit);
        // Final copies are needed for the anonymous thread to read these values.
        final AntennaUnit antUnitFinal = antUnit;
        final float tiltValueFinal = tiltValue;

        // The worker runs two stages: it executes the scenario and waits on tiltListener for
        // onTiltDone or onTiltError, then waits on the unit for the state notification.
        Thread tiltThread = new Thread()
        {
            private static final String[] threadStrings = decodeThreadStrings();

            // Builds the string table of the tilt thread from its encoded form.
            private static String[] decodeThreadStrings() {
                // Eleven slots, filled by passes with next running from -1 to 9, where case 9
                // stores the last entry and returns.
                final String decoded[] = new String[11];
                int index = 0;
                String s = "";
                int next = -1;
                do {
                    final char chars[] = s.toCharArray();
                    int pos = 0;
                    int length = chars.length;
                    for(; pos < length; ++pos)
                    {
                        // Same five-step key cycle on pos % 5 as the class table, with different
                        // key characters.
                        chars[pos] = (char)(chars[pos] ^ (pos % 5 == 0 ? '\035' : pos % 5 == 1 ? 'N' : pos % 5 == 2 ? '+' : pos % 5 != 3 ? '"' : '\013'));
                    }
                    s = (new String(chars)).intern();
                    switch(next)
                    {
                    default:
                        decoded[index++] = s;
                        s = "";
                        next = 0;
                        break;

                    case 0:
                        decoded[index++] = s;
                        s = "";
                        next = 1;
                        break;

                    case 1:
                        decoded[index++] = s;
                        s = "";
                        next = 2;
                        break;

                    case 2:
                        decoded[index++] = s;
                        s = "";
                        next = 3;
                        break;

                    case 3:
                        decoded[index++] = s;
                        s = "";
                        next = 4;
                        break;

                    case 4:
                        decoded[index++] = s;
                        s = "";
                        next = 5;
                        break;

                    case 5:
                        decoded[index++] = s;
                        s = "";
                        next = 6;
                        break;

                    case 6:
                        decoded[index++] = s;
                        s = "";
                        next = 7;
                        break;

                    case 7:
                        decoded[index++] = s;
                        s = "";
                        next = 8;
                        break;

                    case 8:
                        decoded[index++] = s;
                        s = "";
                        next = 9;
                        break;

                    case 9:
                        decoded[index] = s;
                        return decoded;
                    }
                } while(true);
            }

            @Override
            public void run()
            {
                // Holding the listener's monitor during execute and wait means a callback arriving
                // during execute blocks on its synchronized block until wait releases the monitor,
                // and its notify then wakes this thread.
                synchronized (tiltListener)
                {
                    try
                    {
                        // The unit id, the value 0 and the requested tilt are passed to the
                        // runner, and the scenario is executed at once.
                        tiltCommander.createTiltScenario(tiltListener, antUnitFinal.getId(), 0, tiltValueFinal).execute();

                        // The wait has no timeout; it ends on the notify from onTiltDone or
                        // onTiltError.
                        tiltListener.wait();
                    }
                    catch (Exception e)
                    {
                        AppLog.error(threadStrings[0] + getUnitName(antUnitFinal) + threadStrings[6] + targetName, e);
                        tiltSucceeded = false;
                    }
                }

                // Skipped when the scenario threw or onTiltError already cleared the flag.
                if (tiltSucceeded == true)
                {
                    // Wait for the tilt state notification of the unit, unless it came already.
                    synchronized (antUnitFinal)
                    {
                        try
                        {
                            // The timeout is 60000 + additionalWaitMs + 10000 ms; for example,
                            // with additionalWaitMs of 5000 the wait lasts up to 75000 ms, and the
                            // last 10000 covers the 10 s the state listener sleeps before
                            // notifying.
                            if (tiltPending == true)
                                antUnitFinal.wait(60000 + additionalWaitMs + 10000);

                            // Still pending after the wait means no matching notification arrived
                            // within the timeout.
                            if (tiltPending == true)
                            {
                                AppLog.error(threadStrings[10] + getUnitName(antUnitFinal) + threadStrings[5] + targetName);
                                tiltSucceeded = false;
                            }
                            else if (hasTiltFailed(antUnitFinal) == true)
                            {
                                // The current tilt of the unit differs from the requested one.
                                AppLog.error(threadStrings[4] + getUnitName(antUnitFinal) + threadStrings[8] + getTiltFailure(antUnitFinal) + threadStrings[1] + targetName);
                                tiltSucceeded = false;
                            }
                            else
                            {
                                // Only logs; tiltSucceeded stays true, so applyTilt reports
                                // success.
                                AppLog.debug(threadStrings[9] + getUnitName(antUnitFinal) + threadStrings[3] + targetName);
                            }
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupted wait counts as a failed tilt for this unit.
                            AppLog.error(threadStrings[2] + getUnitName(antUnitFinal) + threadStrings[7] + targetName, e);
                            tiltSucceeded = false;
                        }
                    }
                }

                // Wake up the caller waiting on this thread.
                synchronized (this)
                {
                    notify();
                }
            }
        };

        tiltThread.start();

        synchronized (tiltThread)
        {
            try
            {
                // The caller blocks until the worker finishes both stages, which can take the full
                // stage-two timeout.
                tiltThread.join();
            }
            catch (Exception e)
            {
                // A failed join counts as a failed tilt, and the interrupt status is restored for
                // the caller.
                tiltSucceeded = false;
                Thread.currentThread().interrupt();
            }
        }
        // Removing the listener after the join stops it from reacting to notifications during the
        // following units' tilts.
        btsConn.unsubscribeNotification(stateListener);

        return tiltSucceeded;
    }

    @Override
    protected String getToolName()
    {
        return strings[0];
    }

    /**
     * Scenario callbacks; both notify the monitor the worker waits on in stage one. onTiltDone
     * leaves the flags untouched, so stage two still waits for the state notification, while
     * onTiltError clears both, so stage two is skipped.
     */
    final private class TiltListener extends AntennaTiltListener
    {

        private final AntennaUnit tiltedAntUnit;
        private static final String[] listenerStrings = decodeListenerStrings();

        // Builds the string table of the listener from its encoded form.
        private static String[] decodeListenerStrings() {
            // Four slots, filled as next runs from -1 to 2, where case 2 stores the last entry and
            // returns.
            final String decoded[] = new String[4];
            int index = 0;
            String s = "";
            int next = -1;
            do {
                final char chars[] = s.toCharArray();
                int pos = 0;
                int length = chars.length;
                for(; pos < length; ++pos)
                {
                    chars[pos] = (char)(chars[pos] ^ (pos % 5 == 0 ? '*' : pos % 5 == 1 ? 'k' : pos % 5 == 2 ? 'T' : pos % 5 != 3 ? 'Q' : '\t'));
                }
                s = (new String(chars)).intern();
                switch(next)
                {
                default:
                    decoded[index++] = s;
                    s = "";
                    next = 0;
                    break;

                case 0:
                    decoded[index++] = s;
                    s = "";
                    next = 1;
                    break;

                case 1:
                    decoded[index++] = s;
                    s = "";
                    next = 2;
                    break;

                case 2:
                    decoded[index] = s;
                    return decoded;
                }
            } while(true);
        }

        private TiltListener(AntennaUnit au)
        {
            tiltedAntUnit = au;
        }

        public void onTiltDone()
        {
            AppLog.debug(listenerStrings[1] + getUnitName(tiltedAntUnit) + listenerStrings[0] + targetName);
            synchronized (this)
            {
                this.notify();
            }
        }

        public void onTiltError(int failReason)
        {
            AppLog.error(listenerStrings[3] + getUnitName(tiltedAntUnit) + listenerStrings[2] + targetName);
            synchronized (this)
            {
                // Clearing tiltPending as well as tiltSucceeded keeps the worker's stage two from
                // waiting for this unit.
                tiltSucceeded = false;
                tiltPending = false;
                this.notify();
            }
        }
    }

    /**
     * Receives base station notifications during one applyTilt call and ends stage two of the
     * worker when a tilt status for its own unit arrives.
     */
    final private class TiltStateListener implements BtsNotificationListener
    {

        private final AntennaUnit tiltedAntUnit;
        private static final String[] stateStrings = decodeStateStrings();

        // Builds the string table of the listener from its encoded form.
        private static String[] decodeStateStrings() {
            // Five slots, filled as next runs from -1 to 3, where case 3 stores the last entry and
            // returns.
            final String decoded[] = new String[5];
            int index = 0;
            String s = "";
            int next = -1;
            do {
                final char chars[] = s.toCharArray();
                int pos = 0;
                int length = chars.length;
                for(; pos < length; ++pos)
                {
                    chars[pos] = (char)(chars[pos] ^ (pos % 5 == 0 ? '_' : pos % 5 == 1 ? 'd' : pos % 5 == 2 ? 'X' : pos % 5 != 3 ? '\017' : '\023'));
                }
                s = (new String(chars)).intern();
                switch(next)
                {
                default:
                    decoded[index++] = s;
                    s = "";
                    next = 0;
                    break;

                case 0:
                    decoded[index++] = s;
                    s = "";
                    next = 1;
                    break;

                case 1:
                    decoded[index++] = s;
                    s = "";
                    next = 2;
                    break;

                case 2:
                    decoded[index++] = s;
                    s = "";
                    next = 3;
                    break;

                case 3:
                    decoded[index] = s;
                    return decoded;
                }
            } while(true);
        }

        private TiltStateListener(AntennaUnit au)
        {
            tiltedAntUnit = au;
        }

        public void btsNotificationReceived(BtsMessage btsMsg)
        {
            // Only TiltStatusMessage instances of type 10 are handled; every other message is
            // ignored.
            if (btsMsg instanceof TiltStatusMessage)
            {
                TiltStatusMessage tiltStatusMsg = (TiltStatusMessage) btsMsg;
                if (tiltStatusMsg.getType() == 10)
                {
                    handleStatusMessage(tiltStatusMsg);
                }
            }
        }

        private void handleStatusMessage(TiltStatusMessage statusMsg)
        {
            // Scans the message's nodes for two conditions: a node named by the first table entry
            // whose text equals the unit id, and a node named by the second whose text equals the
            // fourth. Both may be found in any order.
            NodeList statusNodes = statusMsg.getNodes();
            boolean isAntUnitId = false;
            boolean isTiltStatus = false;
            Node currStatusItem;

            for (int i = 0; i < statusNodes.getLength(); ++i)
            {
                currStatusItem = statusNodes.item(i);

                // Nodes without children are skipped, so getFirstChild below is never null.
                if (!currStatusItem.hasChildNodes())
                    continue;

                String currentNode = currStatusItem.getNodeName();
                String currentvalue = currStatusItem.getFirstChild().getNodeValue();

                // The id is compared as String.valueOf(getId()), ignoring case, so a status for a
                // different unit never matches.
                if (stateStrings[0].equalsIgnoreCase(currentNode) &&
                        currentvalue.equalsIgnoreCase(String.valueOf(tiltedAntUnit.getId())))
                {
                    isAntUnitId = true;
                }
                else if (stateStrings[1].equalsIgnoreCase(currentNode) &&
                        stateStrings[3].equalsIgnoreCase(currentvalue))
                {
                    isTiltStatus = true;
                }
            }

            // Notifications that lack either match leave tiltPending set, and the worker keeps
            // waiting until its timeout.
            if (isAntUnitId && isTiltStatus)
            {
                // Waits 10 seconds before waking up the tilt thread.
                synchronized (tiltedAntUnit)
                {
                    try
                    {
                        Logger.getLogger(this.getClass()).debug(stateStrings[2]);

                        // The sleep holds the unit's monitor, so a worker that has not yet reached
                        // its synchronized block waits out the sleep, then finds tiltPending false
                        // and skips its wait.
                        TimeUnit.MILLISECONDS.sleep(10000L);
                    }
                    catch (InterruptedException e)
                    {
                        AppLog.error(stateStrings[4], e);
                    }
                    // The flag is cleared even after an interrupted sleep. Clearing and notifying
                    // inside the monitor the worker waits on means the worker's pending check and
                    // its wait cannot miss this change.
                    tiltPending = false;
                    tiltedAntUnit.notify();
                }
            }
        }
    }
}
