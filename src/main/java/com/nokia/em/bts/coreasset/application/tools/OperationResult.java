/*
 * Carries the outcome of one tool run: a success flag and an error code that the reports read
 * back, plus a status text and the connection and configuration descriptions filled in as the run
 * goes on. A fresh result counts as a success with code 0. Callers such as SimpleToolBase set
 * success to false and a code together when a run fails.
 */
package com.nokia.em.bts.coreasset.application.tools;

/**
 * Outcome of one tool run on one base station: success, error code (0 when
 * successful) and what the run learned of the connection and configuration.
 */
public class OperationResult
{
    /**
     * Starts true, so a result stays successful until something clears it; errorCode keeps its
     * default of 0 until then.
     */
    private boolean success = true;
    private int errorCode;
    private boolean completed = true;
    private boolean skipped;
    /**
     * Starts empty rather than null, so a status can be appended or printed without a null check.
     */
    private String statusText = "";
    private String connectionInfo;
    private String configurationInfo;

    public boolean isSuccessful()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    public boolean isSkipped()
    {
        return skipped;
    }

    public String getStatusText()
    {
        return statusText;
    }

    public void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public void setConnectionInfo(String connectionInfo)
    {
        this.connectionInfo = connectionInfo;
    }

    public void setConfigurationInfo(String configurationInfo)
    {
        this.configurationInfo = configurationInfo;
    }
}
