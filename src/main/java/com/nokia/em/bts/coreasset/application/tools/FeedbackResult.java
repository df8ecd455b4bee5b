package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of a check tool: the base station it belongs to and the feedback
 * message of the run.
 */
public class FeedbackResult extends OperationResult
{
    private final String name;
    /**
     * Null until setMessage is called.
     */
    private String message;

    /**
     * The name of the base station the result belongs to.
     */
    public FeedbackResult(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
