/*
 * Runs a reset scenario on one target over a base-station connection and turns the outcome into an
 * OperationResult with an error code. execute reads its flags and opens a config source if none
 * was passed in. It then loads the configuration and does one of two things: run only the request
 * round trips of sendAndCheck, or start a ScenarioRunner2 and block on a ResetListener until a
 * callback or the timeout. The listener and execute share the waiting and rollback fields, and the
 * listener writes failures into the same result object that execute returns.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.BtsStatusMessage;
import com.nokia.em.poseidon.util.ParameterMap;

import java.util.Map;

public class ResetSingle extends ToolBase {

    private static final String stringKeyB = decode("");
    private static final String stringKeyC = decode("");
    private static final String stringKeyD = decode("");
    private static final String stringKeyE = decode("");
    private static final String stringKeyF = decode("");
    private static final String stringKeyG = decode("");
    private static final String stringKeyH = decode("");
    private static final int ATTEMPT_LIMIT = 4;
    /**
     * Cleared by every ResetListener callback that ends the run; execute treats it still being
     * true after the wait as a timeout, and only reset sets it back to true.
     */
    boolean waiting = true;
    /**
     * Read from the parameters on each run; the listener's failure, error and status-53 paths
     * clear it, so a requested rollback survives only a run that onCompleted ended.
     */
    boolean rollback = false;
    /**
     * Log prefixes and parameter keys, picked by index in execute and getToolName.
     */
    private static final String[] lookupStrings = { decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""),
            decode("") };

    // strings are stored masked with a repeating five-value XOR pattern
    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its index modulo 5; for example index 7
        // gives 7 % 5 = 2 and mask 118, and index 9 falls to the default mask 86. XOR undoes
        // itself, so applying the same masks again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 12;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    @Override
    protected void reset() {
        super.reset();
        // execute never sets waiting back to true, so a reused tool relies on this to start a new
        // run in the waiting state; rollback needs no reset because execute reassigns it from the
        // parameters.
        waiting = true;
    }

    @Override
    public OperationResult execute(ConfigSource connection,
            RequestParams operationRequest, ParameterMap parameters) {
        // checked exceptions of the called helpers are passed on unchanged
        try {
            readParameters(parameters);
            String user = operationRequest.getUsername();
            String password = operationRequest.getPassword();
            Map<String, String> options = getConnectionParameters(parameters);
            boolean verifyBefore = parameters
                    .getBoolean(lookupStrings[13]);
            boolean verifyAfter = parameters
                    .getBoolean(lookupStrings[1]);
            boolean postRfOff = parameters
                    .getBoolean(lookupStrings[10]);
            rollback = parameters.getBoolean(lookupStrings[2]);

            // True when the boolean flag is set or the string parameter matches the lookup value
            // ignoring case; a null string there just gives false.
            boolean skipRFOff = parameters
                    .getBoolean(lookupStrings[15])
                    || lookupStrings[3].equalsIgnoreCase(
                            parameters.getString(lookupStrings[7]));

            // Tells releaseConnection whether the config source was created here rather than
            // passed in by the caller.
            boolean needReleaseConnection = false;
            if (connection == null) {
                connection = createConfigSource(targetName, user,
                        password, options);
                needReleaseConnection = true;
            }
            OperationResult result = new OperationResult();
            // Returns at once with whatever reportConnectionFailure put into the result.
            if (!connection.isConnected()) {
                reportConnectionFailure(result, connection);
                return result;
            }
            BtsConnection btsConnection = connection
                    .getConnection();
            BtsConfiguration configuration = connection.getConfiguration();
            if (configuration == null) {
                configuration = loadConfiguration(connection);
            }
            // Set before the null check below, so both are filled in even when no configuration
            // could be obtained.
            result.setConfigurationInfo(describeConfiguration(configuration));
            result.setConnectionInfo(connection.getConnectionInfo());

            // A missing configuration ends the run with error code 70 before any request is sent
            // to the target.
            if (configuration == null) {
                AppLog.error(new StringBuilder(
                        lookupStrings[16]).append(targetName)
                        .toString());
                result.setSuccess(false);
                result.setErrorCode(70);
                releaseConnection(connection, needReleaseConnection);
                return result;
            }

            // In this branch only the check round trips run: first with alarm true, then with
            // alarm false, stopping at the first failure. Each failure or exception gives error
            // code 69, and the method returns without starting a scenario. When verifyAfter is
            // also set, verifyBefore is ignored and the scenario path below runs.
            if (verifyBefore && !verifyAfter) {
                try {
                    int linkId = configuration.getLinkId();
                    if (!sendAndCheck(true, btsConnection,
                            linkId)) {
                        AppLog.error(new StringBuilder(
                                lookupStrings[11]).append(targetName)
                                .toString());
                        result.setSuccess(false);
                        result.setErrorCode(69);
                    } else {
                        AppLog.debug(new StringBuilder(
                                lookupStrings[9]).append(targetName)
                                .toString());
                        if (!sendAndCheck(false,
                                btsConnection, linkId)) {
                            AppLog.error(new StringBuilder(
                                    lookupStrings[5]).append(targetName)
                                    .toString());
                            result.setSuccess(false);
                            result.setErrorCode(69);
                        } else {
                            AppLog.debug(new StringBuilder(
                                    lookupStrings[8]).append(targetName)
                                    .toString());
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(new StringBuilder(
                            lookupStrings[6]).append(targetName)
                            .toString());
                    result.setSuccess(false);
                    result.setErrorCode(69);
                }
                releaseConnection(connection, needReleaseConnection);
                return result;
            }
            ScenarioListener scenarioListener = new ResetListener(
                    this, result);
            // The listener's monitor is held from before the scenario starts until wait releases
            // it. A callback's synchronized notify therefore cannot run before the wait begins, so
            // an early completion is not lost.
            synchronized (scenarioListener) {
                try {
                    if (verifyAfter) {
                        // A negative answer to this preliminary round trip sets error 69 but still
                        // starts the scenario; an exception returns at once without starting it.
                        if (postRfOff) {
                            try {
                                if (sendAndCheck(true, btsConnection,
                                        configuration.getLinkId())) {
                                    AppLog.debug(new StringBuilder(
                                            lookupStrings[12]).append(targetName)
                                            .toString());
                                } else {
                                    AppLog.error(new StringBuilder(
                                            lookupStrings[0]).append(targetName)
                                            .toString());
                                    result.setSuccess(false);
                                    result.setErrorCode(69);
                                }
                            } catch (Exception e) {
                                AppLog.error(new StringBuilder(
                                        lookupStrings[4]).append(targetName)
                                        .toString());
                                result.setSuccess(false);
                                result.setErrorCode(69);
                                releaseConnection(connection, needReleaseConnection);
                                return result;
                            }
                        }
                        new ScenarioRunner2(btsConnection)
                                .withVerifyAfter(scenarioListener,
                                        skipRFOff).start();
                    } else {
                        new ScenarioRunner2(btsConnection)
                                .withoutVerifyAfter(scenarioListener, skipRFOff)
                                .start();
                    }

                    // wait releases the monitor while blocked, and Object.wait(0) has no time
                    // limit. If it returns with waiting still true, no callback ended the run and
                    // error code 8 is set.
                    scenarioListener.wait(timeout);
                    if (waiting) {
                        AppLog.error(new StringBuilder(
                                lookupStrings[14]).append(targetName)
                                .toString());
                        result.setSuccess(false);
                        result.setErrorCode(8);
                    }
                } catch (Exception e) {
                    // the scenario could not be started or the wait was
                    // interrupted: the reset did not complete
                    AppLog.error(new StringBuilder(
                            lookupStrings[6]).append(targetName)
                            .toString(), e);
                    result.setSuccess(false);
                    result.setErrorCode(69);
                }
            }
            // Rollback runs only when some callback ended the run and none of them cleared the
            // rollback flag.
            if (!waiting) {
                if (rollback) {
                    performRollback(connection, result);
                }
            }
            releaseConnection(connection,
                    needReleaseConnection);
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler this path ends,
            // while the original Throwable propagates unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // returns true on success
    private boolean sendAndCheck(boolean alarm,
            BtsConnection btsConnection, int linkId) {
        // Each call uses a fresh scenario id, and both receives below ask for messages by that id.
        int newScenarioId = btsConnection
                .createScenario();
        // The request carries the configuration's link id, the fixed value 7, and 12 when alarm is
        // true or 13 when it is false.
        ScenarioRequest scenarioRequest = new ScenarioRequest(
                newScenarioId,
                linkId,
                7,
                alarm ? 12 : 13);
        btsConnection.sendToBTS(scenarioRequest);
        // wait for confirm
        BtsMessage btsMessage = btsConnection
                .receiveFromBTS(newScenarioId, timeout);
        // The first reply must be a status message acknowledging the request; a failed
        // acknowledgement deletes the scenario and returns false.
        if (btsMessage instanceof BtsStatusMessage) {
            if (!((BtsStatusMessage) btsMessage).isSuccess()) {
                btsConnection.deleteScenario(newScenarioId);
                return false;
            }
            // wait for scenario result
            BtsMessage resultMessage = btsConnection.receiveFromBTS(
                    newScenarioId, timeout);
            btsConnection.deleteScenario(newScenarioId);

            // Only status 36 counts as success; any other ScenarioResponse status returns false.
            if (resultMessage instanceof ScenarioResponse) {
                if (((ScenarioResponse) resultMessage).getStatus() == 36) {
                    return true;
                }
                return false;
            }
            // no result message within the timeout counts as success
            if (resultMessage == null) {
                return true;
            }
        }
        // Reached when the first reply was missing or not a status message, or when the second
        // reply was of some other type; all of these give false.
        btsConnection.deleteScenario(newScenarioId);
        return false;
    }

    @Override
    protected String getToolName() {
        // The tool name is the last lookup entry, index 17.
        return lookupStrings[17];
    }

    /**
     * The cast to the type variable T is unchecked, so the Throwable is thrown as it is. This lets
     * a checked exception leave execute without a throws clause; no RuntimeException is ever
     * returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Follows the reset scenario and wakes the waiting run when it ends.
     */
    private static class ResetListener implements ScenarioListener {
        /**
         * The tool whose waiting and rollback fields the callbacks update and whose targetName
         * they log.
         */
        final ResetSingle owner;
        /**
         * The same OperationResult that execute returns, so failures recorded here appear in its
         * outcome.
         */
        private final OperationResult result;
        /**
         * Log prefixes for the callbacks, picked by index.
         */
        private static final String[] lookupStrings = {
                decode(""),
                decode(""),
                decode(""),
                decode("") };

        // strings are stored masked with a repeating five-value XOR pattern
        private static String decode(String encoded) {
            // Same XOR-by-index-modulo-5 scheme as the outer decode but with its own masks; for
            // example, index 3 uses 34 here and 27 there.
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 34;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            return new String(chars).intern();
        }

        ResetListener(final ResetSingle outer, final OperationResult result) {
            owner = outer;
            this.result = result;
        }
        /**
         * Clears waiting and leaves result and rollback untouched, so a requested rollback still
         * runs in execute.
         */
        public void onCompleted() {
            AppLog.debug(
                    new StringBuilder(lookupStrings[2]).append(
                            owner.targetName).toString());
            // notify needs the monitor, and this block can enter only after execute's wait has
            // released it.
            synchronized (this) {
                owner.waiting = false;
                this.notify();
            }

        }

        /**
         * Marks the run failed with error code 69, cancels any rollback and wakes execute.
         */
        public void onFailed(int errorCode) {
            AppLog.error(new StringBuilder(lookupStrings[0])
                    .append(owner.targetName).toString());
            result.setSuccess(false);
            result.setErrorCode(69);
            owner.rollback = false;
            synchronized (this) {
                owner.waiting = false;
                this.notify();
            }
        }


        public void onStatus(int progressPercentage) {
            // Only progress 53 ends the wait: it clears rollback but records no failure, and every
            // other value is ignored.
            if (progressPercentage == 53) {
                AppLog.debug(new StringBuilder(lookupStrings[1])
                        .append(owner.targetName).toString());
                owner.rollback = false;
                synchronized (this) {
                    owner.waiting = false;
                    this.notify();
                }
            }
        }

        /**
         * Handled like onFailed: error_id is only received, and the result always gets error code
         * 69.
         */
        public void onError(int error_id) {
            AppLog.error(new StringBuilder(lookupStrings[3])
                    .append(owner.targetName).toString());
            result.setSuccess(false);
            result.setErrorCode(69);
            owner.rollback = false;
            synchronized (this) {
                owner.waiting = false;
                this.notify();
            }

        }
    }
}
