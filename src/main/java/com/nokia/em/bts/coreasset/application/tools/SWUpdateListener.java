/*
 * Callback contract for following one base station's software update through its phases: start,
 * missing file, abort, error, warning, completion and the reboot and restart outcome.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Follows the phases of a software update.
 */
public interface SWUpdateListener
{
    void onUpdateStarting(String btsId);

    void onUpdateFileMissing();

    void onUpdateStarted(String btsId);

    void onAborted(String btsId);

    void onError(String btsId, String message);

    void onWarning(String btsId, String message);

    void onCompleted(String btsId);

    void onRebootResult(String btsId, boolean rebooting);

    void onRestartTimeout(String btsId);

    void onRestartCompleted(String btsId);
}
