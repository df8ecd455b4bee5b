// Stand-in for the outside scenario library: the software update scenario (file transfer and restart phase).
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.softwaremanagement.PhaseListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Wire: "swupdate" {name, size, checksum (SHA-256, hex), abortable}, answered by a response
 * (0 = accepted, else refused); then "swupdate-data" {data: base64 chunk}, each answered by
 * event "progress" {received, size}; "swupdate-abort" {} answered by event "aborted".
 * After the last chunk: events "stage" {code}, "message" {text}, "completed" {address},
 * "phase" {result}; a response with a non-zero status {content} is an error.
 */
class SoftwareUpdateScenario extends Scenario {

    /** Code given with onErrorMessage when the update file cannot be read. */
    static final int FILE_UNREADABLE = -3;

    private static final int CHUNK_SIZE = 64 * 1024;

    private final FileTransferListener transferListener;
    private final PhaseListener phaseListener;
    private final File file;
    private final boolean abortable;
    private volatile boolean abortRequested;

    SoftwareUpdateScenario(BtsConnection connection, FileTransferListener transferListener,
            PhaseListener phaseListener, File file, boolean abortable) {
        super(connection);
        this.transferListener = transferListener;
        this.phaseListener = phaseListener;
        this.file = file;
        this.abortable = abortable;
    }

    /** Asks the base station to drop the transfer; only an abortable update that is still sending. */
    @Override
    public void abort() {
        if (abortable) {
            abortRequested = true;
        }
    }

    @Override
    protected boolean request() {
        String checksum;
        try {
            checksum = checksum(file);
        } catch (IOException e) {
            transferListener.onErrorMessage(FILE_UNREADABLE, e.getMessage());
            return false;
        }
        send("swupdate", new JSONObject().put("name", file.getName()).put("size", file.length())
                .put("checksum", checksum).put("abortable", abortable));
        return true;
    }

    @Override
    protected void follow() {
        JSONObject answer = next();
        if (answer == null) {
            transferListener.onErrorCode(NO_ANSWER);
            return;
        }
        int code = resultCode(answer);
        if (code != 0) {
            transferListener.onErrorCode(code);
            return;
        }
        transferListener.onTransferStart(file.getName(), file.length());
        if (transfer()) {
            followRestart();
        }
    }

    /** Sends the file in chunks, each acknowledged with its progress; false when the scenario ended. */
    private boolean transfer() {
        byte[] buffer = new byte[CHUNK_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.readNBytes(buffer, 0, buffer.length)) > 0) {
                if (abortRequested) {
                    requestAbort();
                    return false;
                }
                String data = Base64.getEncoder().encodeToString(Arrays.copyOf(buffer, read));
                send("swupdate-data", new JSONObject().put("data", data));
                JSONObject answer = next();
                if (answer == null) {
                    transferListener.onErrorCode(NO_ANSWER);
                    return false;
                }
                if (!isEvent(answer, "progress")) {
                    reportError(answer);
                    return false;
                }
                long size = answer.optLong("size");
                float percent = size > 0 ? answer.optLong("received") * 100f / size : 100f;
                transferListener.onProgressUpdate(file.getName(), percent);
            }
            return true;
        } catch (IOException e) {
            transferListener.onErrorMessage(FILE_UNREADABLE, e.getMessage());
            return false;
        }
    }

    private void requestAbort() {
        send("swupdate-abort", new JSONObject());
        while (true) {
            JSONObject answer = next();
            if (answer == null) {
                transferListener.onErrorCode(NO_ANSWER);
                return;
            }
            if (isEvent(answer, "aborted")) {
                transferListener.onAborted();
                return;
            }
            if (!isEvent(answer, "progress")) {
                reportError(answer);
                return;
            }
        }
    }

    /** After the transfer: the base station's checks, messages, completion and restart phase. */
    private void followRestart() {
        while (true) {
            JSONObject answer = next();
            if (answer == null) {
                transferListener.onErrorCode(NO_ANSWER);
                return;
            }
            if (isEvent(answer, "stage")) {
                transferListener.onStageDone(answer.optInt("code"));
            } else if (isEvent(answer, "message")) {
                transferListener.onMessageReceived(answer.optString("text"));
            } else if (isEvent(answer, "completed")) {
                transferListener.onCompleted(answer.optString("address", null));
            } else if (isEvent(answer, "phase")) {
                phaseListener.onPhaseResult(answer.optInt("result"));
                return;
            } else {
                reportError(answer);
                return;
            }
        }
    }

    private void reportError(JSONObject answer) {
        int code = resultCode(answer);
        String content = answer.optString("content", null);
        if (content == null) {
            transferListener.onErrorCode(code);
        } else {
            transferListener.onErrorMessage(code, content);
        }
    }

    static String checksum(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[CHUNK_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
