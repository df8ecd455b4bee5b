package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a RAD parameter change: whether each unit took the change.
 */
public class RADParamResults extends OperationResult
{
    private final Map<String, Boolean> unitResults = new LinkedHashMap<String, Boolean>();

    public void addUnitResult(String unit, boolean success)
    {
        // A repeated unit replaces its entry; one failure leaves the whole result failed, even
        // after later successes.
        unitResults.put(unit, success);
        if (!success)
            setSuccess(false);
    }
}
