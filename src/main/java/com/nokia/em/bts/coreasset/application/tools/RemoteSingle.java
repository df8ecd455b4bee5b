/*
 * Runs a TCP server on one port that serves remote clients one at a time and turns each JSON
 * request into an action on a single shared BTS connection. execute reads the timeout and port
 * from the tool data, then loops accepting clients. Each line a client sends is either answered at
 * once as a plain request, or treated as an HTTP header whose length line sizes the body read
 * next. handleRequest parses the message and routes its action to a built-in handler, or to a
 * registered tool through dispatchTool. The connection, the running and clientActive flags and the
 * timer are shared by every request, and most handlers restart the timer so that timeoutMinutes of
 * inactivity disconnects the BTS.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.Message;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.coreasset.application.util.StatusJson;
import com.nokia.em.bts.coreasset.application.util.TextFormat;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ParameterMap;
import com.nokia.em.poseidon.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Extends ToolBase, which supplies readParameters, the four-argument createConfigSource and the
 * reset hook overridden below.
 */
public class RemoteSingle extends ToolBase
{
    /**
     * Keeps the outer accept loop going; it is cleared only by shutdown or by an unexpected
     * exception while serving a client.
     */
    private boolean running = true;
    /**
     * Keeps the per-client read loop going; set to true for each accepted client and cleared by
     * endClientSession or shutdown.
     */
    private boolean clientActive = true;
    /**
     * Timer for detecting timeout of all client connections.
     */
    private Timer timer = new Timer();
    /**
     * Idle timeout in minutes, always positive because both execute and setTimeout reject zero or
     * negative values; 60 minutes becomes 3,600,000 ms in restartTimer, and the int product only
     * stays in range up to 35791 minutes.
     */
    private int timeoutMinutes = 60;
    private static final int MILLIS_PER_MINUTE = 60000;

    /**
     * Single connection source used by every handler and by TimeoutTask; each connect request
     * replaces it, whether or not the connection succeeded.
     */
    private ConfigSource connection = new ConfigSource();

    /**
     * Set when a client is accepted, and used to work out the session duration recorded in the
     * results.
     */
    private long sessionStartTime;

    /**
     * Restores the flags and the default 60 minute timeout so the tool can run again; the old
     * timer is replaced because a cancelled java.util.Timer cannot schedule new tasks.
     */
    @Override
    protected void reset()
    {
        super.reset();

        running = true;
        clientActive = true;
        timer.cancel();
        timer = new Timer();
        this.timeoutMinutes = 60;
    }

    /**
     * Returns a RemoteResults listing each client session with its duration, or error code 3 for a
     * bad timeout or port, 72 if the port cannot be bound, and 7 after an unexpected failure; it
     * returns only once the accept loop has ended.
     */
    @Override
    public OperationResult execute(ConfigSource config,
                    RequestParams parameters,
                    ParameterMap toolData)
    {
        readParameters(toolData);
        
        RemoteResults ret = new RemoteResults();
        
        if (toolData.getValue(strings[56]) != null)
        {
            // A non-numeric value throws NumberFormatException here, which is not caught and
            // leaves execute.
            int tVal = Integer.valueOf(toolData.getValue(strings[65]));
            
            if (tVal > 0)
            {
                timeoutMinutes = tVal;
            }
            else
            {
                String msg = strings[72];
                
                AppLog.error(msg);
    
                // A zero or negative timeout is rejected before any socket is opened.
                ret.setErrorCode(3);
                ret.setSuccess(false);
    
                return ret;
            }
        }
        
        
        int port = -1;
        try
        {
            // A missing or non-numeric port makes Integer.valueOf throw, so the catch below
            // returns error code 3.
            port = Integer.valueOf(toolData.getValue(strings[73]));
        }
        catch (Exception e)
        {
            AppLog.error(strings[58]);
            ret.setSuccess(false);
            ret.setErrorCode(3);
            return ret;
        }
        
        ServerSocket socket;
        try
        {
            // Binds on all local addresses; if the port is already taken, for example, the catch
            // returns error code 72.
            socket = new ServerSocket(port);
        }
        catch (Exception e)
        {
            String trace = strings[68] + port;
            AppLog.error(trace, e);

            ret.setSuccess(false);
            ret.setErrorCode(72);

            return ret;
        }

        String trace = strings[71] + port;
        AppLog.debug(trace);

        // Serves one client per pass, so a second client waits in the backlog until the current
        // client socket is closed.
        do
        {
            Socket client = null;

            String clientAddress = null;

            /*
             * Message logged if closing the client socket fails; depends on
             * how the session ended.
             */
            String closeError = strings[70];

            try
            {
                // Blocks until a client connects; meanwhile the timer may fire and disconnect the
                // BTS.
                client = socket.accept();
                clientAddress = client.getInetAddress().getHostAddress();

                trace = strings[64] + clientAddress;
                AppLog.debug(trace);
                sessionStartTime = System.currentTimeMillis();

                DataOutputStream outToClient = new DataOutputStream(
                                client.getOutputStream());
                BufferedReader inFromClient = new BufferedReader(
                                new InputStreamReader(client.getInputStream()));

                // Must be set again for each client, because endClientSession left it false for
                // the previous one.
                clientActive = true;

                // dataLength is the body size taken from the length header line, and httpHeader
                // records that HTTP mode has begun so later header lines are not treated as
                // requests.
                int dataLength = 0;
                boolean httpHeader = false;
                do
                {
                    // readLine returns null once the client has closed its side of the connection.
                    String jsonRequest = inFromClient.readLine();

                    if (jsonRequest == null)
                    {
                        // endClientSession clears clientActive, so the loop condition ends this
                        // client's session.
                        endClientSession(ret, clientAddress);
                    }
                    else if (jsonRequest.length() > 0)
                    {
                        // Lower-casing makes the prefix checks below independent of the case the
                        // client used.
                        String tmpStr = jsonRequest.toLowerCase();
                        if (!httpHeader && !tmpStr.startsWith(strings[63])
                                        && !tmpStr.startsWith(strings[62]))
                        {
                            /*
                             * A plain line outside of an HTTP header is a
                             * complete request.
                             */
                            outToClient.writeBytes(handleRequest(jsonRequest)
                                            + "\n");
                            // Inside a do-while, continue jumps to the clientActive check, so the
                            // loop keeps reading request lines from the same client.
                            continue;
                        }
                        httpHeader = true;
                        // Only the length header line sets dataLength; every other header line is
                        // skipped.
                        if (!tmpStr.startsWith(strings[67]))
                        {
                            continue;
                        }
                        StringTokenizer tks = new StringTokenizer(
                                        jsonRequest, "");
                        // The first token is the header name and the second is parsed as the body
                        // length; a non-numeric value throws NumberFormatException, which the
                        // generic catch turns into a server stop.
                        tks.nextToken();
                        dataLength = Integer.parseInt(tks.nextToken()
                                        .trim());
                    }
                    else if (dataLength > 0)
                    {
                        // An empty line ends the HTTP header; with a known length the body is read
                        // as exactly dataLength characters.
                        char[] charBuf = new char[dataLength];
                        int totalRead = 0;
                        int readCount = 0;
                        // read may return fewer characters than asked for, so the loop continues
                        // at the new offset until -1; for example, with 100 requested, a read of
                        // 60 is followed by a request for 40 at offset 60.
                        while (totalRead < dataLength && readCount >= 0)
                        {
                            readCount = inFromClient.read(charBuf,
                                            totalRead, dataLength
                                                            - totalRead);
                            if (readCount > 0)
                            {
                                totalRead += readCount;
                            }
                        }
                        String jsonString = String.valueOf(charBuf);
                        if ((jsonString != null) && (jsonString.length() > 0))
                        {
                            // The reply goes out as an HTTP response made of the header lines held
                            // in strings, one of which is built around the reply length, followed
                            // by the body and a newline.
                            jsonString = handleRequest(jsonString);
                            outToClient.writeBytes(strings[52]);
                            outToClient.writeBytes(strings[54]);
                            outToClient.writeBytes(strings[60]);
                            outToClient.writeBytes(strings[76]
                                            + jsonString.length() + strings[55]);
                            outToClient.writeBytes(strings[75]);
                            outToClient.writeBytes(jsonString + "\n");
                            // Closing the output stream also closes the socket's stream, so each
                            // HTTP connection carries exactly one request.
                            outToClient.close();
                        }
                        // The HTTP exchange is complete, so the session is recorded and break
                        // leaves the read loop.
                        endClientSession(ret, clientAddress);
                        break;
                    }
                    else
                    {
                        // An empty line with no known length, such as a blank line before any
                        // header, ends the session.
                        endClientSession(ret, clientAddress);
                        break;
                    }
                }
                while (clientActive);

                // Reached only when the read loop ends normally; it chooses the message logged if
                // closing the socket fails.
                closeError = strings[69];
            }
            catch (SocketException se)
            {
                // The client dropped the connection; the session is recorded and running stays
                // true, so the server goes on accepting.
                trace = strings[61] + clientAddress;
                AppLog.debug(trace, se);
                ret.addSession(clientAddress, TextFormat.formatDuration(System
                                .currentTimeMillis() - sessionStartTime));
                closeError = strings[66];
            }
            catch (JSONException je)
            {
                // Malformed JSON ends only this client's session; the server keeps running.
                trace = strings[59] + clientAddress;
                AppLog.error(trace, je);

                ret.addSession(clientAddress, TextFormat.formatDuration(System
                                .currentTimeMillis() - sessionStartTime));
                closeError = strings[74];
            }
            catch (Exception e)
            {
                // Any other failure stops the server after this pass; a session is recorded only
                // if a client had been accepted, so a failing accept leaves clientAddress null and
                // records nothing.
                trace = strings[57];
                AppLog.error(trace, e);

                ret.setSuccess(false);
                ret.setErrorCode(7);
                running = false;

                if (clientAddress != null)
                {
                    ret.addSession(clientAddress, TextFormat.formatDuration(System
                                    .currentTimeMillis() - sessionStartTime));
                }
                closeError = strings[53];
            }
            finally
            {
                try
                {
                    // Runs on every path out of the try block, and logs a close failure with the
                    // closeError chosen above.
                    client.close();
                }
                catch (Exception ex)
                {
                    Logger.getLogger(getClass()).error(closeError, ex);
                }
            }

        }
        while (running);

        try
        {
            // Frees the port; a failure is ignored because the result is already complete.
            socket.close();
        }
        catch (Exception e)
        {
            /*
             * Nothing to do here, other than ignore any issues
             */
        }

        return ret;
    }

    /**
     * Ends the read loop for the current client and records its address with the time elapsed
     * since sessionStartTime; the exception paths in execute record sessions themselves rather
     * than calling this.
     */
    protected void endClientSession(RemoteResults response, String clientAddress)
    {
        clientActive = false;
        String trace = strings[47] + clientAddress;
        AppLog.debug(trace);
        response.addSession(clientAddress, TextFormat.formatDuration(System
                        .currentTimeMillis() - sessionStartTime));
    }

    /**
     * 
     * @param request
     *            JSON formatted message from the remote client.
     * @return response JSON formatted response.
     * @throws JSONException
     *             for bad input messages.
     */
    public String handleRequest(String request) throws JSONException
    {
        Message message;
        Message reply = new Message();
        Logger.getLogger(getClass()).debug(strings[6] + request);
        // A JSONException raised while building or reading the message reaches execute, which ends
        // only this client's session.
        message = new Message(request);
        // The reply carries the request's id so the client can match answers to requests.
        reply.setId(message.getId());
        String action = message.getAction();

        // Actions are compared without regard to case; two different names both lead to shutdown,
        // and an unmatched action is looked up as a tool name.
        if (strings[10].equalsIgnoreCase(action))
        {
            connectTo(message, reply);
        }
        else if (strings[16].equalsIgnoreCase(action))
        {
            disconnectCurrent(reply);
        }
        else if (strings[9].equalsIgnoreCase(action))
        {
            reportStatus(reply);
        }
        else if (strings[8].equalsIgnoreCase(action)
                        || strings[14].equalsIgnoreCase(action))
        {
            shutdown(reply);
        }
        else if (strings[12].equalsIgnoreCase(action))
        {
            listTools(reply);
        }
        else if (strings[15].equalsIgnoreCase(action))
        {
            connectBts(message, reply);
        }
        else if (strings[7].equalsIgnoreCase(action))
        {
            connectTrs(message, reply);
        }
        else if (strings[13].equalsIgnoreCase(action))
        {
            setTimeout(message, reply);
        }
        else
        {
            dispatchTool(message, reply, action);
        }
        Logger.getLogger(getClass()).debug(strings[11] + reply);
        return reply.toString();
    }

    /**
     * With no value under either key it reports the current timeout; otherwise it accepts only a
     * positive whole number, so "15" sets 15 minutes and the restart below schedules 900,000 ms,
     * while zero, negative or non-numeric values get status 3.
     */
    private void setTimeout(Message message, Message reply)
    {
        int timeout;
        String paramValue = null;

        Object rawValue = message.getParameters().get(strings[0]);
        if (rawValue == null)
        {
            // Falls back to alternateKey when the primary parameter is absent.
            rawValue = message.getParameters().get(alternateKey);
        }
        if (rawValue == null)
        {
            paramValue = timeoutMinutes + strings[2];
            AppLog.debug(paramValue);
            reply.setResult(paramValue);
        }
        else
        {
            String label = strings[1];
            try
            {
                // toString lets the client send the value either as a JSON number or as a string.
                timeout = Integer.valueOf(rawValue.toString());

                if (timeout > 0)
                {
                    timeoutMinutes = timeout;
                    AppLog.debug(strings[4]);
                    reply.setResult(strings[3]);
                }
                else
                {
                    AppLog.error(label);
                    reply.setResult(new StatusJson(3, label));
                }
            }
            catch (Exception e)
            {
                AppLog.error(label);
                reply.setResult(new StatusJson(3, label));
            }
        }

        // Restarts on every outcome, so even a rejected value counts as activity.
        restartTimer();
    }

    /**
     * Unknown names get status 2 and a missing BTS connection gets 73; otherwise the tool runs and
     * the reply is its result name, wrapped with the tool's error code if that code is not zero.
     */
    private void dispatchTool(Message message, Message reply, String action)
    {
        /*
         * All tools require a BTS connection
         */
        ToolImpl tool = CoreAssetToolApplication.findTool(action);

        if (tool == null)
        {
            String errMsg = strings[27] + action;
            AppLog.error(errMsg);
            reply.setResult(new StatusJson(2, errMsg));
        }
        else if (connection.getConnection() == null
                        || !connection.getConnection().isBTSConnected())
        {
            String errMsg = tool.getName() + strings[26];
            AppLog.error(errMsg);
            reply.setResult(new StatusJson(73, errMsg));
        }
        else
        {
            // The idle timer is stopped while the tool runs, so a long tool run is not cut off by
            // the idle disconnect.
            stopTimer();

            // toParams turns each message parameter into a one-element list, the form the tool
            // expects.
            OperationResult result = tool.execute(connection,
                            toParams(message.getParameters()));
            String name = tool.getResultName();
            if (result.getErrorCode() == 0)
            {
                reply.setResult(name);
            }
            else
            {
                reply.setResult(new StatusJson(result.getErrorCode(), name));
            }

        }
        // Also restarts after the error replies, so every request counts as activity.
        restartTimer();
    }

    /**
     * Open a new connection from the request parameters unless one is
     * already open.
     */
    @SuppressWarnings("boxing")
    private void connectTo(Message message, Message reply)
    {
        // Refuses with status 74 while a BTS connection is open, so the client has to disconnect
        // first; a missing or blank qid, a missing login, or a login that does not split into
        // exactly two parts (user and password) gets status 3.
        if (connection.getConnection() != null
                        && connection.getConnection().isBTSConnected())
        {
            String errMsg = strings[42] + connection.getTargetName();
            AppLog.error(errMsg);
            reply.setResult(new StatusJson(74, errMsg));
        }
        else
        {
            Object qidParam = message.getParameters().get(strings[40]);
            Object loginParam = message.getParameters().get(strings[41]);
            if (qidParam == null || qidParam.toString().trim().length() == 0)
            {
                String errMsg = strings[45];
                AppLog.error(errMsg);
                reply.setResult(new StatusJson(3, errMsg));
            }
            else if (loginParam == null)
            {
                String errMsg = strings[44];
                AppLog.error(errMsg);
                reply.setResult(new StatusJson(3, errMsg));
            }
            else if (loginParam.toString().split("").length != 2)
            {
                String errMsg = strings[43];
                AppLog.error(errMsg);
                reply.setResult(new StatusJson(3, errMsg));
            }
            else
            {
                String[] loginParts = loginParam.toString().split("");
                createConfigSource(reply, qidParam.toString(), loginParts[0],
                                loginParts[1]);
            }
        }
        restartTimer();
    }

    /**
     * Stop the timeout timer.
     */
    private void stopTimer()
    {
        // Cancelling discards the pending TimeoutTask and makes this Timer unusable, which is why
        // restartTimer creates a new one.
        timer.cancel();
    }

    /**
     * Restart the timeout timer.
     */
    private void restartTimer()
    {
        // Cancelling first keeps at most one TimeoutTask pending, so each request pushes the
        // deadline out by the full timeoutMinutes.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimeoutTask(), timeoutMinutes * MILLIS_PER_MINUTE);
    }

    /**
     * Open a connection to the BTS
     * 
     * @param reply
     *            Connection status
     */
    private void createConfigSource(Message reply, String qid, String user, String password)
    {
        // The shared source is replaced even when the connection fails, so that buildStatus can
        // read the failed source's state.
        connection = createConfigSource(qid, user, password, null);

        if (connection.isSuccessful())
        {
            reply.setResult(strings[46] + qid);
        }
        else
        {
            reply.setResult(buildStatus());
        }
    }

    /**
     * Stop the application.
     * 
     * @param reply
     *            result report
     */
    private void shutdown(Message reply)
    {
        // Clearing both flags ends the read loop once this reply has been written, and then ends
        // the accept loop so that execute returns; the timer is stopped rather than restarted.
        running = false;
        clientActive = false;
        if (connection.getConnection() != null)
        {
            connection.getConnection().disconnect();
        }
        reply.setResult(strings[5]);
        stopTimer();
    }

    /**
     * Report status of current BTS connection.
     * 
     * @param reply
     *            status of current BTS connection.
     */
    private void reportStatus(Message reply)
    {
        // Reports either the connected target name or the not-connected text; the query itself
        // restarts the idle timer.
        String status = strings[25];
        if (connection.getConnection() != null
                        && connection.getConnection().isBTSConnected())
        {
            status = strings[24] + connection.getTargetName();
        }

        AppLog.debug(status);
        reply.setResult(status);
        restartTimer();
    }

    /**
     * Close the connection to the BTS.
     * 
     * @param reply
     *            connection status message
     */
    private void disconnectCurrent(Message reply)
    {
        String trace = null;
        if (connection.getConnection() != null
                        && connection.getConnection().isBTSConnected())
        {
            // After a disconnect the timer is stopped, since nothing is left to time out; with no
            // open connection the reply carries status 73.
            connection.getConnection().disconnect();
            trace = strings[28] + connection.getTargetName();
            AppLog.debug(trace);
            reply.setResult(trace);
            stopTimer();
        }
        else
        {
            trace = strings[29];
            AppLog.error(trace);
            reply.setResult(new StatusJson(73, trace));
        }
    }

    /**
     * Send a BTS connection request to the BTS.
     * 
     * @param request
     *            connection information provided by the client.
     * @param reply
     *            Response.
     */
    private void connectBts(Message request, Message reply)
    {
        // Uses the shared scenario path with the BTS connection type.
        sendConnectionRequest(request, reply, BtsMessage.ConnectionType.BTS);
    }

    /**
     * Send a TRS connection request to the BTS.
     * 
     * @param request
     *            connection information provided by the client.
     * @param reply
     *            Response.
     */
    private void connectTrs(Message request, Message reply)
    {
        // Uses the shared scenario path with the TRS connection type.
        sendConnectionRequest(request, reply, BtsMessage.ConnectionType.TRS);
    }

    /**
     * Send the scenario given by the request (a file name or the content
     * itself) to the connected BTS.
     */
    private void sendConnectionRequest(Message request, Message reply, BtsMessage.ConnectionType connectionType)
    {
        String trace;

        String errMsg = "";
        // Needs an open BTS connection (status 73 otherwise) and a file parameter (status 3
        // otherwise).
        if (connection.getConnection() == null
                        || !connection.getConnection().isBTSConnected())
        {
            errMsg = strings[17];
            AppLog.error(errMsg);
            reply.setResult(new StatusJson(73, errMsg));
        }
        else
        {
            Object fileParam = request.getParameters().get(strings[21]);
            if (fileParam == null)
            {
                reply.setResult(new StatusJson(3, strings[19]));
            }
            else
            {
                String filename = fileParam.toString();
                String content = filename;
                try
                {
                    // If the parameter names a readable file, its text is sent; otherwise the
                    // parameter itself is taken as the scenario content.
                    content = readFileContent(content);
                }
                catch (IOException ioe)
                {
                    trace = strings[23] + content;
                    AppLog.error(trace, ioe);
                    reply.setResult(new StatusJson(3, trace));
                    // This early return skips the timer restart at the end of the method.
                    return;
                }

                try
                {
                    // Wraps the content in a new scenario created by the connection, and any
                    // failure while building or sending it gets status 3.
                    ScenarioRequest sreq = new ScenarioRequest(
                                    connection.getConnection().createScenario(), content,
                                    connectionType);
                    connection.getConnection().sendToBTS(sreq);
                    AppLog.debug(strings[20]);
                    reply.setResult(strings[18]);
                }
                catch (Exception e)
                {
                    trace = strings[22] + content;
                    AppLog.error(trace, e);
                    reply.setResult(new StatusJson(3, trace));
                }
            }
        }
        restartTimer();
    }

    /**
     * Read the file if it exists and is readable. Return the given string
     * itself if it does not.
     * 
     * @param filename
     *            name of the file to read.
     * @return file contents or the given string.
     * @throws IOException
     *             if the file cannot be read for any reason.
     */
    private String readFileContent(String filename) throws IOException
    {
        // The name is returned unchanged when the file is missing or unreadable, so any text can
        // pass through as scenario content.
        String content = filename;

        File f = new File(content);

        if (f.exists() && f.canRead())
        {
            content = FileUtil.readText(filename);
        }
        return content;
    }

    /**
     * Build a list of all implemented tools
     * 
     * @param reply
     *            tool list.
     */
    private void listTools(Message reply)
    {
        // Built-in names come first, then registered tools; List.toString gives "[a, b]", and the
        // substring removes the brackets to leave "a, b", while two empty lists give "".
        List<String> tools = new ArrayList<String>();

        tools.addAll(getDefaultTools());
        tools.addAll(CoreAssetToolApplication.getToolNames());

        String toolString = tools.toString();
        toolString = toolString.substring(1, toolString.length() - 1);
        reply.setResult(toolString);
        restartTimer();
    }

    /**
     * @return Default tool set.
     */
    private List<String> getDefaultTools()
    {
        // Fixed built-in action names in the order listed here.
        List<String> tools = new ArrayList<String>();
        tools.add(strings[30]);
        tools.add(strings[32]);
        tools.add(strings[38]);
        tools.add(strings[31]);
        tools.add(strings[35]);
        tools.add(strings[36]);
        tools.add(strings[33]);
        tools.add(strings[37]);
        tools.add(strings[34]);
        return tools;
    }

    /**
     * @return status report describing why the connection could not be
     *         opened.
     */
    @SuppressWarnings("boxing")
    private StatusJson buildStatus()
    {
        // The in-use check comes first and gives code 5, an unreachable target gives 4, and any
        // other failure gives 6.
        String qidStr = connection.getTargetName();

        StringBuilder buf = new StringBuilder(strings[49] + qidStr);
        
        int code = 6;
        if (connection.isInUse())
        {
            code = 5;
            buf = new StringBuilder(strings[50] + qidStr + strings[51]);
        }
        else if (connection.isUnreachable())
        {
            code = 4;
            buf = new StringBuilder(strings[48] + qidStr);
        }
        
        String msg = buf.toString();
        AppLog.error(msg);
        return new StatusJson(code, msg);
    }

    /**
     * Convert message format parameters to ParameterMap
     * 
     * @param params
     *            message format parameters
     * @return ParameterMap format of params.
     */
    private ParameterMap toParams(Map<String,Object> params)
    {
        // Each value is stored as a one-element list of its toString, so a null value throws
        // NullPointerException.
        ParameterMap ret = new ParameterMap();

        for (Map.Entry<String,Object> entry : params.entrySet())
        {
            List<String> value = new ArrayList<String>();
            value.add(entry.getValue().toString());
            ret.put(entry.getKey(), value);
        }
        return ret;
    }

    @Override
    protected String getToolName()
    {
        // Returns the fixed tool name from the text table.
        return strings[39];
    }

    /**
     * Timeout task
     */
    private class TimeoutTask extends TimerTask
    {
        /**
         * Runs on the Timer's own thread, not the accept thread; it disconnects the BTS but keeps
         * the connection object, so later checks of isBTSConnected see the link as closed.
         */
        @Override
        public void run()
        {
            if (connection.getConnection() != null)
            {
                connection.getConnection().disconnect();
            }
        }
    }

    public static final String SHARED_TEXT_ALPHA;
    private static final String LOCAL_TEXT_ALPHA;
    private static final String LOCAL_TEXT_BETA;
    public static final String SHARED_TEXT_BETA;
    private static final String LOCAL_TEXT_GAMMA;
    private static final String LOCAL_TEXT_DELTA;
    private static final String LOCAL_TEXT_EPSILON;
    public static final String SHARED_TEXT_GAMMA;
    public static final String SHARED_TEXT_DELTA;
    public static final String SHARED_TEXT_EPSILON;
    public static final String SHARED_TEXT_ZETA;
    public static final String SHARED_TEXT_ETA;
    private static final Object alternateKey;
    private static final String LOCAL_TEXT_ZETA;
    private static final String LOCAL_TEXT_ETA;
    /**
     * Text table indexed by number throughout the class; it has 77 entries and the highest index
     * used is 76, so the entries must keep their positions.
     */
    private static final String[] strings;

    /**
     * Decodes every text field, the table and alternateKey once, when the class is loaded.
     */
    static
    {
        LOCAL_TEXT_BETA = decode("");
        LOCAL_TEXT_ALPHA = decode("");
        LOCAL_TEXT_ETA = decode("");
        LOCAL_TEXT_EPSILON = decode("");
        LOCAL_TEXT_ZETA = decode("");
        SHARED_TEXT_GAMMA = decode("");
        SHARED_TEXT_ALPHA = decode("");
        SHARED_TEXT_BETA = decode("");
        SHARED_TEXT_DELTA = decode("");
        SHARED_TEXT_EPSILON = decode("");
        SHARED_TEXT_ETA = decode("");
        LOCAL_TEXT_DELTA = decode("");
        SHARED_TEXT_ZETA = decode("");
        LOCAL_TEXT_GAMMA = decode("");

        String[] encoded =
        { "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            // Each decoded text keeps the index of its encoded entry.
            strings[index] = decode(encoded[index]);
        }

        alternateKey = decode("");
    }

    /**
     * Reverses the XOR masking of the stored texts.
     */
    private static String decode(String encoded)
    {
        // Each character is XORed with a key chosen by its position mod 5 (9, 23, 20, 33, 110);
        // for example, position 7 gives 7 mod 5 = 2 and uses 20, and because XOR undoes itself,
        // decoding twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            switch (index % 5)
            {
            case 0:
                chars[index] ^= 9;
                break;
            case 1:
                chars[index] ^= 23;
                break;
            case 2:
                chars[index] ^= 20;
                break;
            case 3:
                chars[index] ^= 33;
                break;
            default:
                chars[index] ^= 110;
                break;
            }
        }
        // intern gives one shared instance for equal results.
        return new String(chars).intern();
    }

}
