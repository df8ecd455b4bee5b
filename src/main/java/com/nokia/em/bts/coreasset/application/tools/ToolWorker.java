/*
 * Runs one tool attempt for one BTS host on its own thread, started by ToolImpl.execute. It
 * borrows an idle ToolBase from the owner's shared pool or creates one, executes it, and
 * classifies the result into the owner's counters under owner.workerLock. It then releases its
 * slot by lowering runningCount. When the host has used maxRetries attempts, the worker also
 * lowers owner.totalCount under owner.activeLock, which is what lets execute finish.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.poseidon.util.ParameterMap;

import org.apache.log4j.Logger;

/**
 * Runs a tool for a single BTS in its own thread.
 */
class ToolWorker extends Thread
{
    /**
     * The owner's counters, pool, locks and exitCode are read and written directly.
     */
    final ToolImpl owner;
    
    private final RequestParams btsInformation;
    private final ConfigSource configSource;
    private final ParameterMap args;
    
    private static final String[] strings = { decode(""), decode(""), decode("") };
    
    /**
     * Decodes an encoded string constant.
     */
    private static String decode(String value)
    {
        // Same scheme as ToolImpl.decode, but the key cycle is 12, 50, 47, 109, 5.
        char[] chars = value.toCharArray();
        int i = 0;
        
        while (i < chars.length)
        {
            int key;
            
            switch (i % 5)
            {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 5;
                    break;
            }
            
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        return new String(chars).intern();
    }
    
    /**
     * execute has already marked the host running and incremented its attempts before this thread
     * is created.
     */
    ToolWorker(ToolImpl owner, RequestParams btsInformation, ConfigSource configSource, ParameterMap args)
    {
        this.owner = owner;
        this.btsInformation = btsInformation;
        this.configSource = configSource;
        this.args = args;
    }
    
    @Override
    public void run()
    {
        // Kept outside the try so the catch block can release a tool that was already picked.
        ToolBase tool = null;
        
        String host = btsInformation.getHost();
        
        try
        {
            // - Pick an idle tool instance or create a new one.
            // ----------------------------------------------------
            synchronized(owner.tools)
            {
                // Scans the whole pool; if several tools are idle, the last one found is used.
                for (ToolBase t : owner.tools)
                {
                    if (!t.isBusy())
                        tool = t;
                }
    
                // When no tool is idle, the subclass creates a new one and it is added to the
                // shared pool.
                if (tool == null)
                {
                    tool = owner.createTool();
                    
                    owner.tools.add(tool);
                }
                else
                {
                    tool.setBusy(true);
                }
            }
            
            Logger.getLogger(getClass()).debug(strings[1] + btsInformation.getHost());
            
            tool.setTarget(btsInformation.getHost());
    
            // - Execute this BTS tool.
            // ------------------------------------------------------
            OperationResult result = tool.execute(configSource, btsInformation, args);
    
            Logger.getLogger(getClass()).debug(strings[0] + btsInformation.getHost());
            
            tool.setBusy(false);
            
            tool.resetTarget();
            
            // - Increment the correct counter, one worker at a time.
            // ------------------------------------------------------
            synchronized (owner.workerLock)
            {
                // A success sets attempts to maxRetries so the host is final. At the last attempt
                // the outcome is counted and reported. An unsuccessful result with attempts left
                // is counted as a failure and made final. A result that is neither unsuccessful
                // nor both completed and successful changes no counter while attempts remain, so
                // the host is tried again.
                if (result.isCompleted() && result.isSuccessful())
                {
                    btsInformation.setAttempts(owner.maxRetries);
                
                    ++owner.successCount;
    
                    finishResult(result);
                }
                else if (btsInformation.getAttempts() >= owner.maxRetries)
                {
                    // At the last attempt a skipped result counts as skipped and an unsuccessful
                    // one as a failure; any other result is counted nowhere but still passed on.
                    if (result.isSkipped())
                        ++owner.skippedCount;
                    else if (!result.isSuccessful())
                        ++owner.failureCount;
                
                    finishResult(result);
                }
                else if (!result.isSuccessful())
                {
                    btsInformation.setAttempts(owner.maxRetries);
                    ++owner.failureCount;
                
                    finishResult(result);
                }
            }
        }
        catch (Exception e)
        {
            // - Terminate the tool forcefully, if there is one.
            // ----------------------------------------------------
            if (tool != null)
            {
                // Releases the tool and closes it forcibly so it can be reused by later workers.
                tool.setBusy(false);
                tool.close(configSource, true);
                tool.resetTarget();
            }
            
            // - Print-out error information.
            // ----------------------------------------------------
            AppLog.error(strings[2] + host, e);
            
            // - Modify the result.
            // ----------------------------------------------------
            if (btsInformation.getAttempts() >= owner.maxRetries)
                owner.exitCode = owner.reportedExitCode(7);
        }
        
        // - Update the thread counter.
        // --------------------------------------------------------
        synchronized (owner.workerLock)
        {
            // Runs after both the normal and the exception path, so the slot is always freed.
            --owner.runningCount;
            owner.workerLock.notifyAll();
        }
        
        // Cleared after the slot is freed so the next sweep in execute may restart the host if
        // attempts remain.
        btsInformation.setRunning(false);
        
        // execute never restarts a host whose attempts reached maxRetries, so this decrement runs
        // once per host.
        if (btsInformation.getAttempts() >= owner.maxRetries)
        {
            synchronized (owner.activeLock)
            {
                --owner.totalCount;
                owner.activeLock.notifyAll();
            }
        }
    }
    
    private void finishResult(OperationResult result)
    {
        // Called while workerLock is held. A non-zero error code replaces exitCode, for example 5
        // on a single-task run, or 1 when there are several tasks.
        owner.handleResult(result);
        if (result.getErrorCode() != 0)
            owner.exitCode = owner.reportedExitCode(result.getErrorCode());
    }
}
