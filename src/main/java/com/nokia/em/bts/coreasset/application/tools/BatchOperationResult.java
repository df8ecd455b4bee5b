package com.nokia.em.bts.coreasset.application.tools;

/**
 * Result of a tool run over all its base stations: the run's name and exit code.
 */
public class BatchOperationResult extends OperationResult
{
    private final String name;

    public BatchOperationResult(String name, int exitCode)
    {
        this.name = name;
        setErrorCode(exitCode);
        // Only exit code 0 counts as success.
        setSuccess(exitCode == 0);
    }
}
