package com.nokia.em.bts.coreasset.application.util;

import java.io.PrintStream;

/**
 * Console log sink of the command-line programs; AppLog writes to the one
 * registered in the runtime.
 */
public class AbortLogSink
{
    private final PrintStream out;
    private final boolean debugEnabled;

    /**
     * @param out stream to write to, or null for the standard output
     * @param debugEnabled whether debug lines are written too
     */
    public AbortLogSink(PrintStream out, boolean debugEnabled)
    {
        // Null falls back to standard output.
        this.out = out != null ? out : System.out;
        this.debugEnabled = debugEnabled;
    }

    public void error(String msg)
    {
        // Every level prints the bare message to the same stream; only debug lines depend on the
        // flag.
        out.println(msg);
    }

    public void warn(String msg)
    {
        out.println(msg);
    }

    public void info(String msg)
    {
        out.println(msg);
    }

    public void debug(String msg)
    {
        if (debugEnabled)
            out.println(msg);
    }

    public void debugSecondary(String msg)
    {
        // Follows the same debug flag as debug.
        debug(msg);
    }
}
