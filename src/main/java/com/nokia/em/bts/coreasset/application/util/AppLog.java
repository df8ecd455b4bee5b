/*
 * Static logging front end that sends each message to an AbortLogSink and to the log4j logger of
 * AppLog. Each call looks up the sink from PoseidonRuntime, passes it the bare message if one is
 * registered, then writes to log4j. When an exception is given, log4j gets the message with its
 * stack trace. The shared quietOnException field then decides whether the plain message is written
 * a second time. All methods are static synchronized on AppLog.class, so one call's sink and log4j
 * writes finish before another call starts.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.PoseidonRuntime;

import org.apache.log4j.Logger;

public final class AppLog
{
    // When zero, a message logged together with an exception is written only once.
    public static int quietOnException;

    private AppLog() {
    }
    
    public static synchronized void error(final String msg)
    {
        // Passing null skips the exception branch, so exactly one log4j write happens; the nested
        // synchronized call is allowed because Java monitors are reentrant.
        error(msg, null);
    }
    
    public static synchronized void error(final String msg,final Exception e)
    {
        // The sink is looked up again on every call, so a sink registered later is picked up; it
        // never receives the exception, only the message.
        final AbortLogSink sink = PoseidonRuntime.getInstance().lookup(AbortLogSink.class);
        
        if (sink != null)
        {
            sink.error(msg);
        }
        
        if (e != null)
        {
        	Logger.getLogger(AppLog.class).error(msg, e);
            
            if(quietOnException==0){
            	return;
            }
        }
        
        Logger.getLogger(AppLog.class).error(msg);
    }
    
    public static synchronized void debug(final String msg)
    {
        debug(msg, null);
    }
    
    public static synchronized void debug(final String msg, final Exception e)
    {
        final AbortLogSink sink = PoseidonRuntime.getInstance().lookup(AbortLogSink.class);
        
        if (sink != null)
        {
            sink.debug(msg);
        }
        
        if (e != null)
        {
        	Logger.getLogger(AppLog.class).debug(msg, e);
            
            if(quietOnException==0){
            	return;
            }
        }
        
        Logger.getLogger(AppLog.class).debug(msg);
    }
    
    public static synchronized void warn(final String msg)
    {
        warn(msg, null);
    }
    
    public static synchronized void warn(final String msg, final Exception e)
    {
        final AbortLogSink sink = PoseidonRuntime.getInstance().lookup(AbortLogSink.class);
        
        if (sink != null)
        {
            sink.warn(msg);
        }
        
        if (e != null)
        {
        	Logger.getLogger(AppLog.class).warn(msg, e);
            
            if(quietOnException==0){
            	return;
            }
        }
        
        Logger.getLogger(AppLog.class).warn(msg);
    }
    
    public static synchronized void debugSecondary(final String msg)
    {
        debugSecondary(msg, null);
    }
    
    /**
     * The sink gets its own debugSecondary call, but log4j sees plain debug level, so the two
     * destinations classify the message differently.
     */
    public static synchronized void debugSecondary(final String msg, final Exception e)
    {
        final AbortLogSink sink = PoseidonRuntime.getInstance().lookup(AbortLogSink.class);
        
        if (sink != null)
        {
            sink.debugSecondary(msg);
        }
        
        if (e != null)
        {
        	Logger.getLogger(AppLog.class).debug(msg, e);
            
            if(quietOnException==0){
            	return;
            }
        }
        
        Logger.getLogger(AppLog.class).debug(msg);
    }
    

    /**
     * Info has no exception overload, so it always makes exactly one log4j write after the sink.
     */
    public static synchronized void info(final String msg)
    {
        final AbortLogSink sink = PoseidonRuntime.getInstance().lookup(AbortLogSink.class);
        
        if (sink != null)
        {
            sink.info(msg);
        }
        
        Logger.getLogger(AppLog.class).info(msg);
    }
    
}
