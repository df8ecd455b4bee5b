/*
 * Runs the SFPMonitorSingle tool against a BtsStandIn with port 0, connecting a ConfigSource
 * before each test and closing it, then stopping the server, after. The first run goes through
 * CoreAssetToolApplication.findTool and reads the report file named after the host for module and
 * version text. The other tests empty the server's sfp objects or strip their samples so the run
 * ends with 140, and check that a session the tool opened from RequestParams is released.
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.ValueValidator;
import com.nokia.em.bts.standin.BtsStandIn;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SFPMonitorSingleTest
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

    /** Monitoring from the start ends when the base station completes and leaves the report file. */
    @Test
    public void monitoringWritesReport() throws Exception
    {
        // The report is read under the host name after ValueValidator.sanitize, and a file under
        // the raw host name is removed too, so a run leaves neither behind.
        File report = new File(ValueValidator.sanitize(configSource.getHost()));
        File runReport = new File(configSource.getHost());
        try
        {
            OperationResult result = CoreAssetToolApplication.findTool("SFPMonitorSingle")
                    .execute(configSource, new ParameterMap(new String[0]));
            assertEquals(0, result.getErrorCode());
            String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
            // The text is passed as the message so a failure shows the report's content.
            assertTrue(text, text.contains("SM-1") && text.contains("R21"));
        }
        finally
        {
            report.delete();
            runReport.delete();
        }
    }

    /** Monitoring that the base station refuses, and monitoring that completes without data, end with 140. */
    @Test
    public void refusedOrEmptyMonitoringFails()
    {
        // The original objects array is kept so that the second half of the test can put it back
        // without samples.
        JSONObject sfp = standIn.getState().site().getJSONObject("sfp");
        JSONArray objects = sfp.getJSONArray("objects");
        // With an empty objects array the base station refuses the monitoring.
        sfp.put("objects", new JSONArray());
        assertEquals(140, new SFPMonitorSingle().execute(configSource, null, new ParameterMap(new String[0])).getErrorCode());

        // Each object loses its samples, so the monitoring completes without data.
        for (int i = 0; i < objects.length(); i++)
            objects.getJSONObject(i).remove("samples");
        sfp.put("objects", objects);
        assertEquals(140, new SFPMonitorSingle().execute(configSource, null, new ParameterMap(new String[0])).getErrorCode());
    }

    /** A session the tool opens itself is released also when the base station refuses the monitoring. */
    @Test
    public void refusedMonitoringReleasesItsOwnSession()
    {
        // The test's own connection is closed so the tool, given a null ConfigSource, must open
        // its own session from RequestParams.
        String host = configSource.getHost();
        configSource.close();
        standIn.getState().site().getJSONObject("sfp").put("objects", new JSONArray());
        SFPMonitorSingle tool = new SFPMonitorSingle();
        tool.setTarget(host);
        assertEquals(140, tool.execute(null, new RequestParams(host, "operator", "standin"),
                new ParameterMap(new String[0])).getErrorCode());
        // A new login succeeding after the refused run is the check that the tool gave its session
        // back.
        configSource = new ConfigSource(host, "operator", "standin");
        configSource.connect();
        assertTrue(configSource.isSuccessful());
    }
}
