/*
 * Runs a tool against a list of BTS hosts in parallel and writes a summary report. execute loads
 * settings, builds the host list from a ConfigSource or from the arguments, and starts one
 * ToolWorker thread per host, capping how many run at once. It then waits until no unfinished host
 * remains before writing the report. Workers share state with this class through package-visible
 * fields: the counters, the tools pool, exitCode and the two lock objects. runningCount and
 * totalCount are volatile so the polling loops in execute see updates made by workers. Subclasses
 * supply naming, report details, tool instances and result handling.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.TextTable;
import com.nokia.em.bts.coreasset.application.util.TextFormat;
import com.nokia.em.poseidon.util.ParameterMap;
import com.nokia.em.poseidon.util.PropertyReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

// -----------------------------------------------------------------------
/**
 * Abstract base class for BTS tools that process a list of BTS entries
 * in parallel worker threads.
 */
public abstract class ToolImpl
{
    // - Encoded string table.
    // ----------------------------------------------------------------------
    private static final String[] strings =
        {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode("")
        };
    
    // - Constants.
    // ----------------------------------------------------------------------
    protected static final String appName           = decode("");
    protected static final String appVersion        = decode("");
    protected static final String logPrefix         = decode("");
    protected static final String logSuffix         = decode("");
    
    private static final String emptyText = "";
    /**
     * Used as the placeholder username and password for a single host, as the empty first column
     * of report tables and as the default report prefix.
     */
    private static final String emptyMarker = "";
    
    protected static final String reportPrefix      = decode("");
    protected static final String reportTitle       = decode("");
    protected static final String reportHeader      = decode("");
    protected static final String reportFooter      = decode("");
    protected static final String reportExtension   = decode("");
    protected static final String reportLabel       = decode("");
    
    protected static final String statusOk          = decode("");
    protected static final String statusFailed      = decode("");
    protected static final String statusSkipped     = decode("");
    protected static final String statusUnknown     = decode("");
    
    protected static final String argsKeyOutput     = decode("");
    protected static final String argsKeyInput      = decode("");
    
    private static final String keySeparator = decode("");
    
    private static final String tagPrefix = decode("");
    
    protected static final String configKey         = decode("");
    
    private static final String unusedKey = decode("");
    
    protected static final String fileExtension = decode("");
    protected static final String dateKey = decode("");
    protected static final String timeKey = decode("");

    /**
     * Bytes per megabyte (1024 × 1024), used to log JVM memory in whole megabytes; for example
     * 268435456 bytes / 1048576 = 256.
     */
    private static final long megabyte = 1048576L;
    /**
     * Formats the timestamp that writeReport puts into each report file name; it is a single
     * instance shared by the class.
     */
    protected static final SimpleDateFormat timestampFormat = new SimpleDateFormat(strings[45]);
    
    // - Platform-dependent entries cache.
    // ----------------------------------------------------------------------
    protected static final String lineSeparator  = System.getProperties().getProperty(decode(""), "");
    protected static final String fileSeparator  = System.getProperties().getProperty(decode(""), "");
    protected static final String tab = "\t";
    
    // - State declarations.
    // ----------------------------------------------------------------------
    protected int pendingCount  = 0;
    /**
     * Number of workers started but not yet finished; execute increments it under workerLock
     * before starting a thread, and each worker decrements it when done.
     */
    protected volatile int runningCount  = 0;
    /**
     * Hosts not yet finally handled. It starts at the list size, and a worker lowers it under
     * activeLock once its host reaches maxRetries attempts; execute returns only after it reaches
     * zero.
     */
    protected volatile int totalCount    = 0;
    /**
     * Fixed host count for the run, used by the counts table and reportedExitCode; unlike
     * totalCount it never goes down.
     */
    protected int totalTasks;
    /**
     * Upper bound on concurrent workers; loadConfig may override it.
     */
    protected int maxConcurrent = 10;
    /**
     * Result counters updated by workers under workerLock; the counts table reports total minus
     * these three as still open, for example 10 − 6 − 2 − 1 = 1.
     */
    protected int successCount  = 0;
    protected int failureCount  = 0;
    protected int skippedCount  = 0;
    
    // - Operation date/time members.
    // ----------------------------------------------------------------------
    protected Date startTime;
    protected Date endTime;
    
    // - Boolean state declarations.
    // ----------------------------------------------------------------------
    protected boolean finished = false;
    
    // - Configuration cache.
    // ----------------------------------------------------------------------
    protected int timeoutMillis = 60000;
    
    /**
     * Replaced by loadConfig from the arguments; null means reports go to the working directory.
     */
    protected String outputRoot = null;
    
    /**
     * Pool of tool instances reused across workers; ToolWorker guards it by synchronizing on the
     * list itself, while execute reads it only for debug logging.
     */
    protected List<ToolBase> tools = new ArrayList<ToolBase>();
    
    // - State declarations.
    // ----------------------------------------------------------------------
    int maxRetries = 3;
    
    // - Exit code.
    // ----------------------------------------------------------------------
    int exitCode = 0;
    
    // - Synchronization.
    // ----------------------------------------------------------------------
    Object workerLock = new Object();
    /**
     * workerLock guards runningCount and the result counters; activeLock guards totalCount
     * decrements. Both are notified after each change.
     */
    Object activeLock = new Object();
    
    // - Operation settings.
    // ----------------------------------------------------------------------
    private boolean quietMode = false;
    
    
    // -----------------------------------------------------------------------
    /**
     * Decodes an encoded string constant.
     */
    private static String decode(String value)
    {
        // Each character is XORed with a key chosen by its index mod 5, cycling through 44, 36,
        // 98, 72, 98; for example index 7 gives 7 % 5 = 2, which selects key 98. Applying the same
        // XOR again restores the input.
        char[] chars = value.toCharArray();
        int i = 0;
        
        while (i < chars.length)
        {
            int key;
            
            switch (i % 5)
            {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 98;
                    break;
            }
            
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        
        // Interning lets equal constants share one String instance.
        return new String(chars).intern();
    }
    
    // -----------------------------------------------------------------------
    /**
     * Creates the tool with the given output folder.
     */
    public ToolImpl(String outputRoot)
    {
        // loadConfig later overwrites this value with the path resolved from the arguments.
        this.outputRoot = outputRoot;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Returns the internal name for this tool.
     */
    public abstract String getName();
    
    // -----------------------------------------------------------------------
    /**
     * Returns the version of this tool.
     */
    public abstract String getVersion();
    
    // -----------------------------------------------------------------------
    /**
     * Returns the tag used in the report file name.
     */
    public abstract String getFileTag();
    
    // -----------------------------------------------------------------------
    /**
     * Returns the final report details.
     */
    public abstract String getDetails();
    
    // -----------------------------------------------------------------------
    /**
     * Returns the name of the batch result.
     */
    public abstract String getResultName();
    
    // -----------------------------------------------------------------------
    /**
     * Returns a newly created tool instance.
     */
    protected abstract ToolBase createTool();
    
    // -----------------------------------------------------------------------
    /**
     * Handles an operation result.
     */
    protected abstract void handleResult(OperationResult result);
    
    // -----------------------------------------------------------------------
    /**
     * Returns the exit code to report; with more than one task it is always 1.
     */
    int reportedExitCode(int status)
    {
        // With totalTasks 5 and status 7 the result is 1; with totalTasks 1, or 0 for an empty
        // list, status 7 is returned unchanged.
        return totalTasks > 1 ? 1 : status;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Returns the final status as an appropriate string.
     */
    protected String getResultStatus(OperationResult result)
    {
        // The order of checks matters. A completed result returns its own status text even when
        // unsuccessful. An uncompleted, unsuccessful result returns the failure entry before the
        // skipped check, so the skipped entry appears only for uncompleted results that are not
        // unsuccessful. Otherwise the default entry is returned.
        String status = strings[29];
        
        if (result.isCompleted())
            return result.getStatusText();
        
        if (!result.isSuccessful())
            return strings[31];
        
        if (result.isSkipped())
            status = strings[30];
        
        return status;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Builds the closing summary line.
     */
    private String buildSubject()
    {
        // The exit code suffix is appended only when exitCode is non-zero.
        return new StringBuilder(getName())
            .append(strings[38])
            .append(exitCode == 0 ? emptyMarker : strings[39] + exitCode)
            .toString();
    }
    
    // -----------------------------------------------------------------------
    /**
     * Builds the report title header.
     */
    private String buildReportHeader(boolean isSingleFileRequest, String btsListFile, List<RequestParams> bbList)
    {
        // The list-file header is used only for an argument-driven run with a list file. Otherwise
        // the first host is named if the list is non-empty, else a fallback text is used.
        if (!isSingleFileRequest && btsListFile != null)
            return strings[26] + btsListFile;
        else if (bbList.size() > 0)
            return strings[28] + bbList.get(0).getHost();
        else
            return strings[27];
    }
    
    // -----------------------------------------------------------------------
    /**
     * Builds the operation statistics table.
     */
    private String buildCountsTable()
    {
        // Header row, then values; the last value is the number of tasks counted neither as
        // success, skipped nor failure.
        TextTable outputTable = new TextTable(false);
        
        outputTable.addRow
            (
                emptyMarker,
                strings[14],
                strings[15],
                strings[16],
                strings[13],
                strings[17]
            );

        outputTable.addRow
            (
                emptyMarker,
                String.valueOf(totalTasks),
                String.valueOf(successCount),
                String.valueOf(skippedCount),
                String.valueOf(failureCount),
                String.valueOf(totalTasks - successCount - failureCount - skippedCount)
            );
        
        return outputTable.toString();
    }
    
    // -----------------------------------------------------------------------
    /**
     * Builds the report timing section.
     */
    private String buildTimingTable()
    {
        // Requires startTime and endTime to be set, which execute does before building the report;
        // duration is endTime minus startTime in milliseconds.
        TextTable outputTable = new TextTable(false);
        
        outputTable.addRow
            (
                emptyMarker,
                strings[20],
                strings[18],
                strings[19]
            );

        outputTable.addRow
            (
                emptyMarker,
                TextFormat.format(startTime),
                TextFormat.format(endTime),
                TextFormat.formatDuration(endTime.getTime() - startTime.getTime())
            );
        
        return outputTable.toString();
    }
    
    // -----------------------------------------------------------------------
    /**
     * Writes an operation report.
     */
    private void writeReport(String prefix, String contents)
    {
        // The file name is folder + prefix + tool tag + separator + timestamp + extension. Errors
        // are logged rather than thrown, so a failed report does not change the run's result.
        BufferedWriter outputWriter = null;
        
        try
        {
            String reportPath = getOutputFolder();
            
            // An empty path means the working directory, so no folder is created; if mkdirs fails
            // the report is dropped silently.
            if (reportPath.length() != 0 && !new File(reportPath).exists())
            {
                if (!new File(reportPath).mkdirs())
                    return;
            }
            
            // Written as UTF-8, replacing any file of the same name.
            outputWriter = new BufferedWriter(new FileWriter(new File(reportPath + prefix + getFileTag() + strings[44] + timestampFormat.format(new Date()) + strings[43]), StandardCharsets.UTF_8, false));
                
            outputWriter.write(contents);
        }
        catch (Exception e)
        {
            AppLog.error(strings[42], e);
        }
        finally
        {
            try
            {
                // Closing in finally releases the file even when write throws.
                if (outputWriter != null)
                    outputWriter.close();
            }
            catch (IOException e)
            {
                AppLog.error(strings[42], e);
            }
        }
    }
    
    // -----------------------------------------------------------------------
    /**
     * Returns the formatted output folder path.
     */
    protected String getOutputFolder()
    {
        // A null root yields an empty prefix, so file names are used relative to the working
        // directory; otherwise the platform separator is appended so names can be concatenated
        // directly.
        return outputRoot != null
            ? outputRoot + fileSeparator
            : emptyText;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Writes a text file to the output path.
     */
    protected void writeFile(String fileName, String contents) throws IOException
    {
        // Unlike writeReport, write errors propagate to the caller, and FileWriter uses the
        // platform default charset; a failed mkdirs still returns without writing.
        String reportPath = getOutputFolder();
        
        if (reportPath.length() != 0 && !new File(reportPath).exists())
        {
            if (!new File(reportPath).mkdirs())
                return;
        }
        
        try (BufferedWriter outputWriter = new BufferedWriter(new FileWriter(new File(reportPath + fileName), false)))
        {
            outputWriter.write(contents);
        }
    }    
    
    // -----------------------------------------------------------------------
    /**
     * Determines the BTS list from the arguments, either a single BTS or
     * a list file.
     */
    private List<RequestParams> parseBtsList(ParameterMap args)
    {
        // A single host argument wins over a list file. If the list cannot be read, or neither
        // option is given, exitCode becomes 3. The returned list is never null, so an empty list
        // leads execute straight to the report.
        String singleBtsIp = args.getValue(strings[23]);
        String btsListFile = args.getValue(strings[25]);
        
        List<RequestParams> params = null;
        
        if (singleBtsIp != null)
        {
            params = new ArrayList<RequestParams>();
            params.add(new RequestParams(singleBtsIp, emptyMarker, emptyMarker));
        }
        else
        {
            if (btsListFile != null)
            {
                try
                {
                    // Any read error ends up here and discards the whole list rather than a
                    // partial one.
                    params = readBtsFile(btsListFile);
                }
                catch (Exception e)
                {
                    AppLog.error(strings[22] + btsListFile + strings[21] + e.getMessage(), e);
                    exitCode = 3;
                }
            }
            else
            {
                AppLog.error(strings[24]);
                exitCode = 3;
            }
        }
        
        if (params == null)
            params = new ArrayList<RequestParams>();
        
        return params;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Populates the settings from the arguments.
     */
    protected void loadConfig(ParameterMap args)
    {
        String value;
        
        // Runs before the worker loop because maxConcurrent and maxRetries steer it.
        outputRoot = getOutputPath(args);
 
        // Integer.parseInt throws NumberFormatException on a non-numeric value; it is not caught
        // here, so it leaves execute.
        if ((value = args.getValue(strings[32])) != null)
            maxConcurrent = Integer.parseInt(value);
        
        if ((value = args.getValue(strings[34])) != null)
            maxRetries = Integer.parseInt(value);
        
        quietMode = args.isSet(strings[33]);
    }
    
    // -----------------------------------------------------------------------
    /**
     * Returns the formatted output folder path (a wrapper for the
     * resolveOutputDir(args, false) call).
     */
    public static String getOutputPath(ParameterMap args)
    {
        // Passes false so no error is logged when the folder cannot be created.
        return resolveOutputDir(args, false);
    }
    
    // -----------------------------------------------------------------------
    /**
     * Resolves the output path (optionally reporting errors if any).
     */
    public static String resolveOutputDir(ParameterMap args, boolean reportMode)
    {
        String output = null;
        
        // The option's presence is checked under one key, while its value is read under another.
        if (args.getValue(strings[37]) != null)
        {
            output = args.getValue(strings[36]);
            
            // Strip the enclosing characters from both ends.
            while (output.length() > 0 && output.startsWith(""))
                output = output.substring(1);
            
            while (output.length() > 0 && output.endsWith(""))
                output = output.substring(0, output.length() - 1);
            
            if (output.length() > 0)
            {
                // mkdirs returns false both on failure and when the folder already exists, so
                // exists() tells the two apart; only a folder that is still missing gives null.
                if (!new File(output).mkdirs() && !new File(output).exists())
                {
                    if (reportMode)
                        AppLog.error(strings[35] + output);
                    
                    output = null;
                }
                
                return output;
            }
            
            return null;
        }
            
        return output;
    }
    
    // -----------------------------------------------------------------------
    /**
     * Reads the version from a bundled resource, falling back to
     * getVersion() if it is unavailable.
     */
    private String readVersionResource()
    {
        try
        {
            // Any exception while loading or reading the bundled properties falls back to the
            // subclass version.
            PropertyReader v = PropertyReader.getInstance();
            v.load(new BufferedInputStream(ToolImpl.class.getResourceAsStream(strings[41])));
            return v.get(strings[40]).toString();
        }
        catch (Exception e)
        {
            return getVersion();
        }
    }
    
    // -----------------------------------------------------------------------
    /**
     * Runs the tool for all BTS entries and blocks until all workers are
     * finished.
     */
    public OperationResult execute(ConfigSource configSource, ParameterMap args)
    {
        // Load the settings from the arguments.
        loadConfig(args);
        
        if (!quietMode)
            AppLog.info(getName() + strings[6] + readVersionResource());
        
        // - Determine the input list (either from the arguments or from configSource).
        // ------------------------------------------------------------------
        List<RequestParams> bbList = new ArrayList<RequestParams>();
        
        // A non-null configSource means a single host run using its credentials; otherwise the
        // host list comes from the arguments.
        boolean isSingleFileRequest = configSource != null;
        
        if (isSingleFileRequest)
            bbList.add(new RequestParams(configSource.getHost(), configSource.getUsername(), configSource.getPassword()));
        else
            bbList = parseBtsList(args);
    
        // - Start the operation timers to print-out final statistics.
        // ------------------------------------------------------------------
        totalCount = bbList.size();
        // Snapshot of the list size before workers start lowering totalCount.
        totalTasks = totalCount;
        
        startTime = new Date();
        
        // Each sweep starts workers for hosts that are neither running nor out of attempts. A host
        // whose worker ended below maxRetries attempts, for example after an exception, is started
        // again on a later sweep. The loop exits only through the return below once totalCount is
        // zero.
        for (;;)
        {
            if (totalCount <= 0)
            {
                // - Wait for all tasks to be over.
                // ----------------------------------------------------------
                for (;;)
                {
                    // Reached only after every host is final; the report is written once the
                    // running workers have also ended.
                    if (runningCount <= 0)
                    {
                        // - A small pause to let all BTS instances finish.
                        // ------------------------------------------------------
                        try
                        {
                            // A fixed two-second pause before taking endTime.
                            Thread.sleep(2000);
                        }
                        catch (Exception e)
                        {}
        
                        // - Create aggregated report file.
                        // ------------------------------------------------------
                        endTime = new Date();
                        
                        StringBuilder contents = new StringBuilder();
                        String prefix;
                        
                        // Report sections in order: header, timing, counts, subclass details,
                        // separated by blank lines.
                        contents.append(buildReportHeader(isSingleFileRequest, args.getValue(strings[11]), bbList)).append(lineSeparator).append(lineSeparator);
                        contents.append(buildTimingTable()).append(lineSeparator).append(lineSeparator);
                        contents.append(buildCountsTable()).append(lineSeparator).append(lineSeparator);
                        contents.append(getDetails());
                        
                        // A single host run prefixes the report file with that host so reports
                        // from different hosts stay apart.
                        prefix  = isSingleFileRequest ? bbList.get(0).getHost() + emptyMarker : emptyMarker; 
                        
                        // Setting this flag in the arguments skips writing the report file; the
                        // summary is still logged.
                        if (!args.isSet(strings[4]))
                            writeReport(prefix, contents.toString()); 
                        
                        if (!quietMode)
                            AppLog.info(buildSubject());
                        
                        // - Operation is over, return the result code.
                        // ------------------------------------------------------
                        return new BatchOperationResult(getResultName(), exitCode);
                    }
                    
                    // - Wait before checking again.
                    // ----------------------------------------------------------
                    try
                    {
                        // Poll interval while workers finish.
                        Thread.sleep(1000);
                    }
                    catch (Exception e) {}
                }
            }
            
            // - Process all BTS instances from the list.
            // --------------------------------------------------------------
            Iterator<RequestParams> bbIterator = bbList.iterator();
            
            while (bbIterator.hasNext())
            {
                RequestParams ctx = bbIterator.next();
                // Counts one-second waits for this host, used only to space out debug logging.
                int waitTime = 0;
                
                for (;;)
                {
                    // - Wait while all worker slots are taken.
                    // ------------------------------------------------------
                    if (totalCount > 0 && (runningCount > maxConcurrent - 1 || runningCount == totalCount))
                    {
                        waitTime++;
                        
                        try
                        {
                            // - Log the state every 60 iterations.
                            // ----------------------------------------------
                            if (waitTime % 60 == 0)
                            {
                                Logger.getLogger(getClass()).debug(strings[8] + waitTime + strings[10] + strings[1] + totalCount + strings[3] + runningCount);
                                List<?> names = tools.stream().map(tool -> tool.getDescription()).collect(Collectors.toList());
                                Logger.getLogger(getClass()).debug(tools.size() + strings[7] + names);
                            }
                            
                            Thread.sleep(1000);
                        }
                        catch (Exception e) {}
                        
                        continue;
                    }
                    
                    // A host that is missing, already running or out of attempts is passed over
                    // for this sweep.
                    if (ctx == null || ctx.getAttempts() >= maxRetries || ctx.isRunning())
                        break;
                    
                    Logger.getLogger(getClass()).debug(strings[2] + totalCount + strings[12] + runningCount + strings[5] + ctx.getHost());
                    Logger.getLogger(getClass()).debug(strings[0] + (Runtime.getRuntime().totalMemory() / megabyte) + strings[9]);
                            
                    // The increment happens before the thread starts so the next slot check
                    // already counts it.
                    synchronized(workerLock)
                    {
                        ++runningCount;
                        workerLock.notifyAll();
                    }
                    
                    // The attempt is counted before start, so with maxRetries 3 the first launch
                    // makes attempts 1, and the worker compares against that updated value.
                    ctx.setRunning(true);
                    ctx.setAttempts(ctx.getAttempts() + 1);
                    
                    new ToolWorker(this, ctx, configSource, args).start();
                    break;
                }
            }
        }
    }
    
    
    // -------------------------------------------------------------------
    /**
     * Reads a BTS list file with up to three space separated fields per
     * line.
     */
    private List<RequestParams> readBtsFile(String file) throws IOException
    {
        // - Open the input file and read it all.
        // --------------------------------------------------------------------
        List<RequestParams> bbList = new ArrayList<RequestParams>();
    
        String line = null;
    
        // try-with-resources closes the reader; an IOException propagates to parseBtsList, which
        // logs it and sets exitCode 3.
        try (BufferedReader r = new BufferedReader(new FileReader(file)))
        {
            while ((line = r.readLine()) != null)
            {
                // - Trim the line and skip empty or marked lines.
                // --------------------------------------------------------------------
                line = line.trim();
    
                if (line.length() <= 0 || line.startsWith(""))
                    continue;
    
                // - Parse an input line arguments.
                // --------------------------------------------------------------------
                StringTokenizer st;
                String host, username, password;
            
                host = username = password = emptyMarker;
            
                // Splits on spaces: the first token is the host, the optional second and third are
                // username and password, and extra tokens are ignored. For example "hostA admin"
                // gives host hostA, username admin and an empty password.
                st = new StringTokenizer(line, " ");
            
                // The trimmed line is non-empty here, so at least one token exists.
                host = st.nextToken();
    
                if (st.hasMoreElements())
                    username = st.nextToken();
    
                if (st.hasMoreElements())
                    password = st.nextToken();
    
                bbList.add(new RequestParams(host, username, password));
            }
        }
    
        return bbList;
    }
    
    // -------------------------------------------------------------------
    /**
     * Reads the non-empty lines of a text file as collection.
     */
    public static List<String> readLines(String fileName) throws IOException
    {
        // - Open the input file and read it all.
        // --------------------------------------------------------------------
        List<String> cfgList = new ArrayList<String>();
    
        String line = null;
    
        try (BufferedReader r = new BufferedReader(new FileReader(fileName)))
        {
            while ((line = r.readLine()) != null)
            {
                // Lines are trimmed before the empty check, so whitespace-only lines are dropped;
                // FileReader uses the platform default charset.
                line = line.trim();
    
                if (line.length() <= 0)
                    continue;
    
                if (!line.startsWith(""))
                    cfgList.add(line);
            }
        }
    
        return cfgList;
    }
}
