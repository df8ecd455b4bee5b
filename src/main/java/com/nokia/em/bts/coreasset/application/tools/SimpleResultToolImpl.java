/*
 * Turns a single-station tool into a ToolImpl whose report has one line per run. The subclass
 * supplies createSingleTool, and createTool hands out that same kind of tool. The name, title,
 * description, file tag and result name all come from that tool's getToolName. Each result passed
 * to handleResult is kept in arrival order, and getDetails prints the description followed by one
 * status line per kept result.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tools whose runs end in a plain operation result; the report
 * lists the status and error code of each run.
 */
public abstract class SimpleResultToolImpl extends ToolImpl
{
    private final List<OperationResult> results = new ArrayList<OperationResult>();

    public SimpleResultToolImpl(String outputRoot)
    {
        super(outputRoot);
    }

    /** Creates the tool that runs on one base station. */
    protected abstract ToolBase createSingleTool();

    public String getToolName()
    {
        // Builds a new single tool on every call only to read its name, so createSingleTool must
        // be cheap and free of side effects.
        return createSingleTool().getToolName();
    }

    public String getTitle()
    {
        return getToolName();
    }

    protected String getDescription()
    {
        return getTitle();
    }

    protected boolean requiresConfirmation()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return getToolName();
    }

    @Override
    public String getVersion()
    {
        return appVersion;
    }

    @Override
    public String getFileTag()
    {
        return getToolName();
    }

    @Override
    public String getDetails()
    {
        StringBuilder sb = new StringBuilder(getDescription()).append(lineSeparator);
        // For two runs, one successful and one that failed with code 4, this gives the description
        // line and then two lines: the first status, a tab and 0, the second status, a tab and 4.
        for (OperationResult result : results)
            sb.append(getResultStatus(result)).append(tab).append(result.getErrorCode()).append(lineSeparator);
        return sb.toString();
    }

    @Override
    public String getResultName()
    {
        return getTitle();
    }

    @Override
    protected ToolBase createTool()
    {
        return createSingleTool();
    }

    @Override
    protected void handleResult(OperationResult result)
    {
        results.add(result);
    }
}
