/*
 * Implements every SWUpdateListener callback with an empty body. A listener can extend it and
 * override only the phases it cares about; any phase it leaves alone is dropped without effect.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * A software update listener that ignores every phase.
 */
public class SWUpdateAdapter implements SWUpdateListener
{
    /**
     * Does nothing for any btsId, null included.
     */
    public void onUpdateStarting(String btsId)
    {
    }

    public void onUpdateFileMissing()
    {
    }

    public void onUpdateStarted(String btsId)
    {
    }

    public void onAborted(String btsId)
    {
    }

    public void onError(String btsId, String message)
    {
    }

    public void onWarning(String btsId, String message)
    {
    }

    public void onCompleted(String btsId)
    {
    }

    public void onRebootResult(String btsId, boolean rebooting)
    {
    }

    public void onRestartTimeout(String btsId)
    {
    }

    public void onRestartCompleted(String btsId)
    {
    }
}
