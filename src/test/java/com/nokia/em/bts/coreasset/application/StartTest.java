/*
 * Runs tools against a BtsStandIn server loaded from a site file, through real ConfigSource
 * sessions. It checks the error codes the tools return and the state the server records. Each test
 * gets a fresh server; afterwards the server stops and report files named after its address are
 * removed from the working directory.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.standin.BtsStandIn;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartTest
{
    private BtsStandIn standIn;
    private String address;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = new BtsStandIn(0, new File("stubs/standin-site.json"));
        standIn.start();
        // The address includes the port, and the reports are named after it; the test's file check
        // and the cleanup both rely on that.
        address = "127.0.0.1:" + standIn.getPort();
    }

    @After
    public void stopStandIn()
    {
        standIn.stop();
        for (File report : new File(".").listFiles((dir, name) -> name.startsWith(address)))
            report.delete();
    }

    private int run(String tool, String password, String... options)
    {
        ConfigSource configSource = new ConfigSource(address, "operator", password);
        configSource.connect();
        try
        {
            // The session is opened before the tool runs and closed in finally, even when the tool
            // throws.
            return CoreAssetToolApplication.findTool(tool).execute(configSource, new ParameterMap(options)).getErrorCode();
        }
        finally
        {
            configSource.close();
        }
    }

    @Test
    public void resetRunsFromTheStartAndWritesTheReport()
    {
        assertTrue(CoreAssetToolApplication.getToolNames().contains("ResetSingle"));
        assertNull(CoreAssetToolApplication.findTool("NoSuchSingle"));

        assertEquals(0, run("ResetSingle", "standin"));
        // The server counts reset requests, so one run must produce exactly one.
        assertEquals(1, standIn.getState().site().getJSONObject("reset").getInt("count"));
        assertTrue(new File(address).isFile());
    }

    @Test
    public void connectionFailuresGiveTheirCodes() throws Exception
    {
        // The expected codes follow ToolBase.reportConnectionFailure: 6 for a refused login, 5
        // when in use, 4 when unreachable.
        assertEquals(6, run("ResetSingle", "wrong"));

        ConfigSource holder = new ConfigSource(address, "operator", "standin");
        // A second open session holds the base station, so the next run finds it in use.
        holder.connect();
        assertEquals(5, run("ResetSingle", "standin"));
        holder.close();

        // With the server stopped, the login reaches nobody, which gives the unreachable code.
        standIn.stop();
        assertEquals(4, run("ResetSingle", "standin"));
    }

    @Test
    public void aToolTakesItsValueFromTheStart()
    {
        // the option names are hidden: "-" gives the value to every option, ToolImpl's output folder too
        assertEquals(0, run("ChangeRADParamsSingle", "standin", "-", "12"));
        // The effect is read back from the state the server records, not from the tool's result.
        assertEquals(4, standIn.getState().site().getJSONObject("rad").getJSONObject("2").getInt("mode"));
    }
}
