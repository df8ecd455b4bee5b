package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Listens on the abort port during a software update; a client that connects
 * and sends its request line aborts the update it belongs to.
 */
public class SWUpdateAbortThread implements Runnable
{
    /** The port that the abort client connects to by default. */
    private static final int PORT = 13092;

    private final SWUpdateSingle update;
    private int timeoutSeconds;
    private volatile ServerSocket serverSocket;

    public SWUpdateAbortThread(SWUpdateSingle update)
    {
        this.update = update;
    }

    /**
     * Listens at most this many seconds for an abort request.
     */
    public void setTimeout(int seconds)
    {
        // 0 makes accept wait without limit; the value times 1000 must fit in an int.
        timeoutSeconds = seconds;
    }

    public void run()
    {
        // Backlog of one on the loopback address only, so only local clients connect, one at a
        // time.
        try (ServerSocket server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress()))
        {
            // Kept so stop, called from another thread, can close the socket and end a blocked
            // accept.
            serverSocket = server;
            server.setSoTimeout(timeoutSeconds * 1000);
            try (Socket client = server.accept())
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                // The line's content is ignored; this waits until the client sends a line or
                // closes.
                in.readLine();
                // One request is served, then the listener closes and the thread ends.
                update.abort();
                out.println("aborted");
            }
        }
        catch (SocketTimeoutException e)
        {
            AppLog.debug(String.valueOf(PORT), e);
        }
        catch (IOException e)
        {
            // Also reached when stop closes the socket while accept is blocked.
            AppLog.error(String.valueOf(PORT), e);
        }
    }

    /**
     * Stops listening.
     */
    public void stop()
    {
        ServerSocket server = serverSocket;
        if (server != null)
        {
            try
            {
                server.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }
    }
}
