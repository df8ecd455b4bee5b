/*
 * Runs several tools through execute against a BtsStandIn with port 0, connecting a ConfigSource
 * before each test and closing it after. run sets the tool's target to the host and passes at most
 * one value under an empty option name. Assertions pair error codes with the server's site JSON,
 * which the tools change. Some tests hold the server state's lock so that no answer comes, to
 * reach the interrupt and timeout paths; others drive RemoteSingle over a socket or through
 * handleRequest, and one has SwAbortClient stop an SWUpdateAbortThread.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.SwAbortClient;
import com.nokia.em.bts.standin.BtsStandIn;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tools run through their execute as the start hands them a connected
 * base station; their options are hidden names, so each is given under "".
 */
public class ToolsTest
{
    private BtsStandIn standIn;
    private ConfigSource configSource;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = new BtsStandIn(0, new File("stubs/standin-site.json"));
        standIn.start();
        configSource = new ConfigSource("127.0.0.1:" + standIn.getPort(), "operator", "standin");
        configSource.connect();
    }

    @After
    public void stopStandIn()
    {
        configSource.close();
        standIn.stop();
    }

    private JSONObject site()
    {
        return standIn.getState().site();
    }

    private int run(ToolBase tool, String... option)
    {
        // Without an option the map is empty; otherwise "-" and the value give that value under an
        // empty option name.
        ParameterMap parameters = new ParameterMap(option.length == 0 ? new String[0] : new String[] { "-", option[0] });
        tool.setTarget(configSource.getHost());
        return tool.execute(configSource, new RequestParams(configSource.getHost(), "operator", "standin"), parameters)
                .getErrorCode();
    }

    private String xmlFile(String body) throws Exception
    {
        // Files.writeString needs Java 11 or later, and the file is removed when the JVM exits.
        File file = File.createTempFile("param", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), body);
        return file.getPath();
    }

    @Test
    public void ipTestSendsItsRequestAndReadsTheReply()
    {
        // the reply's status tags are hidden, so the code finds no blank status: 89
        assertEquals(89, run(new IPTestSingle(), "3"));
        // The site gaining "parameters" shows that the request reached the base station.
        assertTrue(site().has("parameters"));
        assertEquals(3, run(new IPTestSingle(), "x"));
    }

    @Test
    public void resetCancelledWhileWaitingFails() throws Exception
    {
        ResetSingle tool = new ResetSingle();
        // The configuration is loaded before the lock is taken, because the server does not answer
        // while the test holds the state.
        tool.loadConfiguration(configSource);
        // A one-element array lets the lambda hand the thread's error code back to the test.
        int[] code = new int[1];
        Thread reset = new Thread(() -> code[0] = run(tool));
        synchronized (standIn.getState())
        {
            // the station is busy: the tool still waits for the reset when it is interrupted
            reset.start();
            // After 500 of waiting the thread is interrupted and joined for up to 5 seconds while
            // the lock is still held, so the tool can only end through the interrupt, which gives
            // 69.
            Thread.sleep(500);
            reset.interrupt();
            reset.join(5000);
        }
        assertEquals(69, code[0]);
    }

    @Test
    public void radChangeStoresTheAddressesOrRefusesBadOnes()
    {
        // Option "12" succeeds, and the site's rad entry "2" then has mode 4; "xy" and "x" are
        // refused with 64.
        assertEquals(0, run(new ChangeRADParamsSingle(), "12"));
        assertEquals(4, site().getJSONObject("rad").getJSONObject("2").getInt("mode"));
        assertEquals(64, run(new ChangeRADParamsSingle(), "xy"));
        assertEquals(64, run(new ChangeRADParamsSingle(), "x"));

        // a station that does not answer within the tool's time: the unit fails with 8
        ChangeRADParamsSingle unanswered = new ChangeRADParamsSingle();
        // The tool's own timeout field is shortened to 300 so the unanswered run ends quickly
        // while the lock is held.
        unanswered.timeout = 300;
        synchronized (standIn.getState())
        {
            assertEquals(8, run(unanswered, "12"));
        }
    }

    @Test
    public void set8021XSetsTheParametersTheBaseStationHas() throws Exception
    {
        // A known parameter in XML succeeds and is stored as text "3"; an unknown one gives 166;
        // no file or a file that is not XML gives 3.
        assertEquals(0, run(new Set802XParamSingle(), xmlFile("<params><eapolVersion>3</eapolVersion></params>")));
        assertEquals("3", site().getJSONObject("8021x").getString("eapolVersion"));
        assertEquals(166, run(new Set802XParamSingle(), xmlFile("<params><noSuchParameter>1</noSuchParameter></params>")));
        assertEquals(3, run(new Set802XParamSingle()));
        assertEquals(3, run(new Set802XParamSingle(), xmlFile("eapolVersion 3")));
    }

    @Test
    public void softwareUpdateLooksForItsUpdateFile() throws Exception
    {
        // the package suffix and extraction folder are hidden names: no update file is found
        assertEquals(16, run(new SWUpdateSingle(), xmlFile("<package/>")));
        // Without a package option the tool ends with 3.
        assertEquals(3, run(new SWUpdateSingle()));
    }

    @Test
    public void abortClientAbortsTheRunningUpdate() throws Exception
    {
        boolean[] aborted = new boolean[1];
        // The anonymous subclass overrides abort only to record that it was called.
        SWUpdateAbortThread abortThread = new SWUpdateAbortThread(new SWUpdateSingle()
        {
            @Override
            public void abort()
            {
                aborted[0] = true;
            }
        });
        Thread thread = new Thread(abortThread);
        thread.start();
        // The half-second pause lets the abort thread start before SwAbortClient.main asks it to
        // abort; the thread must then end within 5 seconds.
        Thread.sleep(500);
        SwAbortClient.main(new String[0]);
        thread.join(5000);
        assertTrue(aborted[0]);
        assertFalse(thread.isAlive());
    }

    @Test
    public void remoteServerEndsOnARequestLineItCannotSplit() throws Exception
    {
        // the header and separator texts are hidden: every line is taken for a
        // header whose length it cannot split, which ends the server with 7
        int port;
        // Binding port 0 yields a free port number; the socket is closed at once so that
        // RemoteSingle can bind it.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        OperationResult[] result = new OperationResult[1];
        // RemoteSingle runs with no ConfigSource or RequestParams, and its only option is the
        // port.
        Thread server = new Thread(() -> result[0] = new RemoteSingle().execute(null, null,
                new ParameterMap(new String[] { "-", String.valueOf(port) })));
        server.start();
        Thread.sleep(500);
        try (Socket client = new Socket("127.0.0.1", port))
        {
            // The autoflushing PrintWriter sends the line at once, and the join waits up to 5
            // seconds for the server to end.
            new PrintWriter(client.getOutputStream(), true).println("{\"id\":1}");
            server.join(5000);
        }
        assertEquals(7, result[0].getErrorCode());
    }

    @Test
    public void remoteRequestsConnectAndDispatchToTools() throws Exception
    {
        // connect and login share one hidden parameter name: "00" is the address
        // 0.0.0.0 (this machine, default port) with user "0" and password "0"
        configSource.close();
        // The server restarts on fixed port 15007 so that the connect request in the JSON can
        // reach it.
        standIn.stop();
        standIn = new BtsStandIn(15007, new File("stubs/standin-site.json"));
        standIn.start();
        // The site's credentials are set to "0" to match the login that "00" carries.
        site().put("user", "0").put("password", "0");
        RemoteSingle remote = new RemoteSingle();
        // An unknown action still gets an answer, with a JSON object as its result.
        JSONObject unknown = new JSONObject(remote.handleRequest("{\"id\":1,\"action\":\"NoSuchSingle\"}"));
        assertTrue(unknown.get("result") instanceof JSONObject);
        // The connect request's result is the address text "00" itself.
        assertEquals("00", new JSONObject(remote.handleRequest("{\"id\":2,\"action\":\"\",\"parameters\":{\"\":\"00\"}}")).get("result"));
        remote.handleRequest("{\"id\":3,\"action\":\"ResetSingle\"}");
        // Dispatching ResetSingle through the remote path raises the site's reset count to 1.
        assertEquals(1, site().getJSONObject("reset").getInt("count"));
        // Runs against "00" leave report files named after it in the working folder, and these are
        // deleted.
        for (File report : new File(".").listFiles((dir, name) -> name.startsWith("00")))
            report.delete();
    }
}
