/*
 * Runs one software update against one target and reports the outcome as an SWUpdateResults.
 * execute checks its parameters, then uses the given connected config source or opens its own. It
 * unpacks the package if needed and starts a scenario with a transfer callback and a phase
 * listener. It then blocks on the callback's monitor until a callback or the inactivity timer
 * wakes it. The shared flag updateOk means "no outcome yet": callbacks clear it, and only the
 * timer wakes the thread with it still set. Afterwards execute may wait for a phase result and a
 * restart, releases the connection and deletes a fixed file.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.PhaseListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.poseidon.util.ParameterMap;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * targetName, timeout, readParameters and the connection helpers used below are inherited from
 * ToolBase.
 */
public class SWUpdateSingle extends ToolBase {

    /**
     * Lookups below use fixed positions, so edits must keep indexes within the sizes built in the
     * static block: 22, 19 and 2 entries.
     */
    private static final String[] textTable;
    private static final String[] transferText;
    private static final String[] phaseText;

    private static final String lookupText1;
    private static final String lookupText2;
    private static final String lookupText3;
    private static final String lookupText4;
    private static final String lookupText5;
    private static final String lookupText6;
    private static final String lookupText7;
    private static final String lookupText8;
    private static final String lookupText9;
    private static final String lookupText10;
    private static final String lookupText11;

    static {
        lookupText5 = decode("", 7, 106, 91, 69, 48);
        lookupText11 = decode("", 7, 106, 91, 69, 48);
        lookupText6 = decode("", 7, 106, 91, 69, 48);
        lookupText2 = decode("", 7, 106, 91, 69, 48);
        lookupText9 = decode("", 7, 106, 91, 69, 48);
        lookupText7 = decode("", 7, 106, 91, 69, 48);
        lookupText10 = decode("", 7, 106, 91, 69, 48);
        lookupText8 = decode("", 7, 106, 91, 69, 48);
        lookupText4 = decode("", 7, 106, 91, 69, 48);
        lookupText3 = decode("", 7, 106, 91, 69, 48);
        lookupText1 = decode("", 7, 106, 91, 69, 48);
        textTable = new String[] {
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48),
            decode("", 7, 106, 91, 69, 48)
        };
        transferText = new String[] {
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24),
            decode("", 21, 71, 90, 40, 24)
        };
        phaseText = new String[] {
            decode("", 55, 85, 77, 111, 37),
            decode("", 55, 85, 77, 111, 37)
        };
    }

    /**
     * Starts true and is set false by every outcome callback, including success, so true after a
     * wait means only a timer woke the waiter.
     */
    boolean updateOk = true;
    /**
     * Set by the phase listener so execute skips its phase wait when the result has already
     * arrived.
     */
    boolean finished = false;
    /**
     * Replaced, not reused, on every reset, because a cancelled Timer cannot schedule again.
     */
    private Timer timeoutTimer = new Timer();
    private TimeoutTask timeoutTask = new TimeoutTask();
    private FileTransferListener transferCallback;
    private Scenario activeScenario = null;
    /**
     * Defaults to a no-op adapter, so listener calls in execute need no null check unless
     * setListener is given null.
     */
    SWUpdateListener listener = new SWUpdateAdapter();
    boolean rebootPending = false;
    /**
     * Holds queued messages so the first matching received message is skipped once; List.remove
     * drops only the first equal entry.
     */
    List<String> pendingMessages = new ArrayList<String>();
    /**
     * Once set, later transfer starts return early, so at most one abort thread is started per
     * instance.
     */
    SWUpdateAbortThread abortThread = null;

    // Undoes the string table cipher: every character is XORed with a key that repeats every five characters.
    private static String decode(String text, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // The key cycles by position: index 7 gives 7 % 5 = 2 and uses key2, and index 10
            // gives 0 and uses key0.
            switch (index % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded texts share one canonical instance.
        return new String(chars).intern();
    }

    public void setListener(SWUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void reset() {
        // Only the three outcome flags are cleared here; the message list, abort thread and
        // listener keep their values.
        super.reset();
        updateOk = true;
        finished = false;
        rebootPending = false;
    }

    @Override
    public OperationResult execute(ConfigSource bts, RequestParams params, ParameterMap parameters) {

        // Timer.schedule takes milliseconds, so this is 20 minutes of inactivity. It is set on
        // every call before any timer is scheduled.
        timeout = 1200000;

        readParameters(parameters);

        String user = params.getUsername();
        String password = params.getPassword();

        Map options = getConnectionParameters(parameters);

        SWUpdateResults result = new SWUpdateResults(targetName);
        
        boolean abortable = parameters.getBoolean(textTable[20]);
        String updateFile = parameters.getString(textTable[13]);

        // A missing update file fails with code 3 before any connection is created, so nothing
        // needs releasing.
        if(updateFile == null) {
            AppLog.error(textTable[14]);
            result.setErrorMessage(textTable[11]);
            result.setSuccess(false);
            result.setErrorCode(3);
            return result; //parameters not valid
        }

        boolean enableReset = parameters.getBoolean(textTable[10]);

        boolean isNewConnection = false;

        // Without a source a new one is opened, and isNewConnection tells releaseConnection later
        // that this tool created it.
        if(bts == null) {
            bts = createConfigSource(targetName, user, password, options);
            isNewConnection = true;
        }

        // An unconnected source returns early, with the same file cleanup as the normal end but no
        // releaseConnection.
        if(!bts.isConnected()) { //bts connection was not initialized
        	reportConnectionFailure(result, bts);
        	File f = new File(textTable[19]);
        	if(f.exists())
        		FileUtils.delete(f);
        	return result;
        }
        BtsConnection conn = bts.getConnection();

        listener.onUpdateStarting(targetName);

        BtsConfiguration configuration = bts.getConfiguration();

        if(configuration == null)
            configuration = loadConfiguration(bts);

        result.setConfigurationInfo(describeConfiguration(configuration));

        File mainUpdateFile = new File(updateFile);

    	// Returns the input unchanged for non-archive names, and null when unpacking fails or no
    	// update file is found.
    	mainUpdateFile = extractUpdateFile(mainUpdateFile);

        // Code 16 covers both a failed unpack and an archive with no matching file; the connection
        // is released first.
        if(mainUpdateFile == null) {
            result.setSuccess(false);
            result.setErrorCode(16);
            result.setErrorMessage(textTable[16]);
            releaseConnection(bts, isNewConnection);
            listener.onUpdateFileMissing();
            return result;
        }

        ScenarioRunner runner = new ScenarioRunner2(conn);
        // Every outcome callback sets result, clears updateOk and notifies inside
        // synchronized(this). Inside this anonymous class, this is transferCallback itself, the
        // monitor execute waits on.
        transferCallback = new FileTransferAdapter() {

            @Override
            public void onTransferStart(String filename, long size) {
                // An abort thread is started only when the boolean parameter is true and the mode
                // parameter equals a fixed text, ignoring case. A timeout that fails to parse is
                // silently ignored.
                if(abortThread!=null)
                    return;

                if(!parameters.getBoolean(transferText[9]))
                    return;

                if(transferText[7].equalsIgnoreCase(parameters.getString(transferText[11]))) {
                    abortThread = new SWUpdateAbortThread(self());

                    if(parameters.getBoolean(transferText[10])) {
                        try {
                            abortThread.setTimeout(Integer.parseInt(parameters.getString(transferText[8])));
                        } catch(Exception e) {
                        }
                    }

                    registerAbortThread(abortThread);
                    Thread t = new Thread(abortThread);
                    t.start();

                }
            }

            @Override
            public void onProgressUpdate(String filename, float percent) {
                // Any progress pushes the timeout forward: progress at minute 5 moves expiry from
                // minute 20 to minute 25.
                resetTimeout();
            }

            @Override
            public void onAborted() {
                AppLog.debug(new StringBuilder(transferText[5]).append(targetName).toString());
                listener.onAborted(targetName);

                synchronized(this) {
                    result.setSuccess(false);
                    result.setErrorCode(18);
                    result.setErrorMessage(transferText[6]);
                    updateOk = false;
                    notify();
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                String msg = getErrorText(errorCode);

                AppLog.error(new StringBuilder(transferText[4]).append(msg).append(transferText[3]).append(targetName).toString());
                listener.onError(targetName, msg);
                synchronized(this) {
                    result.setSuccess(false);
                    result.setErrorCode(17);
                    result.setErrorMessage(msg);
                    updateOk = false;
                    notify();
                }
            }

            @Override
            public void onStageDone(int stageCode) {
                // Stage notices only log and warn; they neither change result nor wake the waiter.
                String stageName = getErrorText(stageCode);

                AppLog.error(new StringBuilder(transferText[12]).append(stageName).append(transferText[13]).append(targetName).toString());
                listener.onWarning(targetName, stageName);
            }

            @Override
            public void onErrorMessage(int errorCode, String message) {
                String msg = getErrorText(errorCode);

                AppLog.error(new StringBuilder(transferText[1]).append(msg).append(transferText[2]).append(targetName).toString());
                // A supplied message is preferred over the looked-up text, but the log line always
                // uses the looked-up text.
                msg = message != null ? message : msg;
                listener.onError(targetName, msg);

                synchronized(this) {
                    result.setSuccess(false);
                    result.setErrorCode(17);
                    result.setErrorMessage(msg);
                    updateOk = false;
                    notify();
                }
            }

            @Override
            public void onMessageReceived(String message) {
                // A message seen earlier through onMessageQueued is dropped here once and does not
                // reset the timer.
                if(pendingMessages.contains(message)) {
                    pendingMessages.remove(message);
                    return;
                }

                message = trimToMarker(message);

                AppLog.debug(new StringBuilder(transferText[15]).append(message).toString());
                // A restart-required mark makes execute wait afterwards for the phase result.
                if(message.toUpperCase().indexOf(transferText[14]) >= 0)
                    result.setRestartRequired(true);
                resetTimeout();
            }

            @Override
            public void onMessageQueued(String message) {
            	AppLog.error(new StringBuilder(transferText[18]).append(trimToMarker(message)).toString());
            	
                resetTimeout();
                pendingMessages.add(message);
            }

            // Only acts while the update has no outcome yet.
            @Override
            public void onFailed(int reason) {
                if(!updateOk) return;
            	String msg = getErrorText(reason);
            	AppLog.error(new StringBuilder(transferText[16]).append(msg).append(transferText[17]).append(targetName).toString());
                listener.onError(targetName, msg);
                synchronized(this) {
                    result.setSuccess(false);
                    result.setErrorCode(17);
                    result.setErrorMessage(msg);
                    updateOk = false;
                    notify();
                }

            }

            @Override
            public void onCompleted(String nodebIP) {
                AppLog.debug(new StringBuilder(transferText[0]).append(targetName).toString());
                // Completion leaves success and error code as they are; it only marks that an
                // outcome arrived and wakes execute.
                listener.onCompleted(targetName);
                synchronized(this) {
                    updateOk = false;
                    notify();
                }
            }

        };

        PhaseListener phaseListener = new PhaseListener() {

            @Override
            public void onPhaseResult(int result) {
                // Only results 1 and 2 mean a reboot is pending; every other value is reported to
                // the listener as false.
                if(result == 1 || result == 2) {
                    AppLog.debug(new StringBuilder(phaseText[1]).append(targetName).toString());
                    rebootPending = true;
                    listener.onRebootResult(targetName, true);
                } else {
                    AppLog.debug(new StringBuilder(phaseText[0]).append(targetName).toString());
                    listener.onRebootResult(targetName, false);
                }

                // Here this is phaseListener, matching the monitor of the phase wait in execute;
                // finished stops a later waiter from blocking.
                synchronized(this) {
                    finished = true;
                    updateOk = false;
                    notify();
                }
            }

        };

        AppLog.debug(new StringBuilder(textTable[17]).append(targetName).toString());

        // The timer starts before the scenario, so a scenario that never calls back still wakes
        // execute after the timeout.
        resetTimeout();

        // Holding the monitor while creating and starting means an early callback blocks on
        // synchronized until wait releases the lock, so its notify cannot be lost.
        synchronized(transferCallback) {
            try {
                activeScenario = runner.createScenario(transferCallback, phaseListener, mainUpdateFile.getAbsoluteFile(), abortable);

                listener.onUpdateStarted(targetName);

                activeScenario.start();

                transferCallback.wait();
            } catch(Exception e) {
                result.setSuccess(false);
                result.setErrorCode(17);
                result.setErrorMessage(e.toString());
                updateOk = false;
            }

            // Cancelling here stops a late timer from later notifying a monitor no one waits on.
            timeoutTimer.cancel();
            timeoutTask.cancel();

            // Still true means no callback set an outcome, so the timer woke the thread: reported
            // as timeout code 8.
            if(updateOk) {
                AppLog.error(new StringBuilder(textTable[12]).append(targetName).toString());
                result.setSuccess(false);
                result.setErrorCode(8);
                result.setErrorMessage(textTable[8]);
            }
        }

        if(result.isSuccessful()) {
        	AppLog.debug(new StringBuilder(textTable[21]).append(targetName).toString());
        }

        // Only after an outcome and a restart-required message, updateOk is reused as "no phase
        // result yet". Setting it true lets a still-true value after the bounded wait be logged as
        // a phase timeout.
        if(!updateOk && result.isRestartRequired()) {
            updateOk = true;
            synchronized(phaseListener) {
                // finished is read under the same lock the listener sets it under, so a result
                // already delivered skips the wait.
                if(!finished) {
                    try {
                        phaseListener.wait(timeout);
                        if(updateOk)
                            AppLog.error(new StringBuilder(textTable[15]).append(targetName).toString());
                    } catch(Exception e) {
                    }
                }
            }
        }


        // A reboot is pending only after phase result 1 or 2; a restart is awaited only when the
        // reset parameter allows it.
        if(rebootPending) {
            if(enableReset) {
                waitForRestart(bts, result);
                
                // An error code of 8 after waitForRestart is treated as a restart timeout and
                // reported to the listener as such.
                if(result.getErrorCode() == 8) {
                	result.setStatusText(textTable[18]);
                	listener.onRestartTimeout(targetName);
                }
                else {
                	listener.onRestartCompleted(targetName);
                }
            }
        } else {
            result.setStatusText(textTable[9]);
        }

        // Closes only a connection this call opened; the fixed file is then removed, as on the
        // early failure path.
        releaseConnection(bts, isNewConnection);

        File f = new File(textTable[19]);
        
        if(f.exists())        	
        	FileUtils.delete(f);
       	
        return result;
    }

    /*
     * extracts an archived update package into a temporary directory and returns the update file found in it
     */
    private File extractUpdateFile(File zippedPkg) {
    	// Only names ending, in lower case, with the fixed suffix are unpacked; any other file is
    	// used directly.
    	if(zippedPkg.getName().toLowerCase().endsWith(textTable[0])) {
            File extractDir = new File(textTable[4]);

            // An old directory is deleted first so files from an earlier package cannot be picked
            // up.
            if(extractDir.exists())
                FileUtils.delete(extractDir);
            
            boolean success = extractDir.mkdir();
            // A failed mkdir is tolerated when the directory exists anyway.
            if(!(success || extractDir.exists())){
                AppLog.error(textTable[3]);
                Logger.getLogger(getClass()).error(textTable[1]);
                return null;
            }

            try {
                FileUtils.extract(zippedPkg, extractDir);
                // Null when nothing matches, which the caller reports as code 16.
                zippedPkg = findUpdateFile(extractDir.listFiles());
            } catch(Exception e) {
                AppLog.error(textTable[2]);
                Logger.getLogger(getClass()).error(textTable[5], e);
                return null;
            }
        }
        
    	return zippedPkg;
    }

    /*
     * finds the update file among the extracted files (does a recursive search in the sub folders)
     */
    private File findUpdateFile(File[] fileList) {
        // Depth-first in listing order: a subdirectory is searched fully before later siblings,
        // and the first name containing the fixed text wins.
        for(File f : fileList) {
            if(f.isDirectory()) {
                File res = findUpdateFile(f.listFiles());
                if(res != null)
                    return res;
            } else if(f.getName().toLowerCase().contains(textTable[6])) {
                return f;
            }
        }
        return null;
    }

    /**
     * Synchronized so callbacks on different threads cannot interleave the cancel-and-replace
     * steps. Each call also creates a new Timer with its own thread.
     */
    final synchronized void resetTimeout() {
        timeoutTimer.cancel();
        timeoutTask.cancel();
        timeoutTimer = new Timer();
        timeoutTask = new TimeoutTask();
        timeoutTimer.schedule(timeoutTask, timeout);
    }

    /**
     * Notifies without touching updateOk, which is how execute tells a timeout from a real
     * outcome.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            synchronized(transferCallback) {
                transferCallback.notify();
            }
        }

    }

    /**
     * Lets the anonymous callback pass the outer instance to SWUpdateAbortThread; it is the same
     * as SWUpdateSingle.this.
     */
    final SWUpdateSingle self() {
        return this;
    }

    /**
     * Applied to received and queued messages before they are logged; the first condition that
     * matches decides the cut.
     */
    private String trimToMarker(String sourceMessage){
    	if(sourceMessage.indexOf("") > -1 )
    		sourceMessage = sourceMessage.substring(sourceMessage.indexOf(""));
    	else if(sourceMessage.indexOf("") > -1 )
    		sourceMessage = sourceMessage.substring(sourceMessage.indexOf(""));
    	return sourceMessage;
    }

	@Override
	protected String getToolName() {
		return textTable[7];
	}

	/**
	 * Does nothing before execute has created a scenario, because activeScenario stays null until
	 * then.
	 */
	public void abort(){
		if(activeScenario!=null)
			activeScenario.abort();
	}
}
