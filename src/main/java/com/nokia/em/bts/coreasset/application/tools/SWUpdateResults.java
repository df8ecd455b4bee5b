/*
 * Extends OperationResult with the id of the updated base station, fixed at construction, an error
 * message, and whether a restart is needed. The restart flag starts false until setRestartRequired
 * changes it.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of a software update of one base station.
 */
public class SWUpdateResults extends OperationResult
{
    private final String btsId;
    private String errorMessage;
    private boolean restartRequired;

    public SWUpdateResults(String btsId)
    {
        this.btsId = btsId;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public boolean isRestartRequired()
    {
        return restartRequired;
    }

    public void setRestartRequired(boolean restartRequired)
    {
        this.restartRequired = restartRequired;
    }
}
