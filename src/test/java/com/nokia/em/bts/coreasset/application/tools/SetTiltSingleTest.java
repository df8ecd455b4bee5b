/*
 * Runs SetTiltSingle and SetTiltRangeSingle against a BtsStandIn with port 0, each run through run
 * with its own connection and a one-value ParameterMap naming a unit. Expected codes are 3 for no
 * unit or a non-numeric one, 95 for a unit that is absent or not in the required state, and 94
 * when the base station refuses, with tilt and maxTilt left at their stub values 2.0 and 10.0.
 * Teardown stops the server and deletes any file left under the address followed by
 * "SetTiltSingle".
 */
package com.nokia.em.bts.coreasset.application.tools;

import static org.junit.Assert.assertEquals;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.standin.BtsStandIn;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Set tilt and set tilt range against the stand-in; their option names are hidden, so runs with values go through execute. */
public class SetTiltSingleTest
{
    private BtsStandIn standIn;
    private String address;

    @Before
    public void startStandIn() throws Exception
    {
        standIn = new BtsStandIn(0, new File("stubs/standin-site.json"));
        standIn.start();
        address = "127.0.0.1:" + standIn.getPort();
    }

    @After
    public void stopStandIn()
    {
        standIn.stop();
        new File(address + "SetTiltSingle").delete();
    }

    private int run(ToolBase tool, String unit)
    {
        ConfigSource configSource = new ConfigSource(address, "operator", "standin");
        configSource.connect();
        try
        {
            // The pair "-" and unit passes the unit as the value of an empty option name.
            return tool.execute(configSource, new RequestParams(address, "operator", "standin"), new ParameterMap(new String[] { "-", unit })).getErrorCode();
        }
        finally
        {
            configSource.close();
        }
    }

    private JSONObject unit1()
    {
        // This is the live JSON of the first unit in the server's site, so changing it changes
        // what the server answers.
        return standIn.getState().site().getJSONArray("units").getJSONObject(0);
    }

    @Test
    public void fromTheStartTheUnitsAreMissing()
    {
        ConfigSource configSource = new ConfigSource(address, "operator", "standin");
        configSource.connect();
        // With no parameters the unit is missing and the tool ends with 3.
        assertEquals(3, CoreAssetToolApplication.findTool("SetTiltSingle").execute(configSource, new ParameterMap(new String[0])).getErrorCode());
        configSource.close();
    }

    @Test
    public void unitsThatCannotBeTilted()
    {
        // Unit 9 is not in the site configuration.
        assertEquals(95, run(new SetTiltSingle(), "9"));
        // unit 1 is "enabled", not in the state the tool asks for
        assertEquals(95, run(new SetTiltSingle(), "1"));
        // "x" is not a unit number, which gives 3 rather than 95.
        assertEquals(3, run(new SetTiltSingle(), "x"));
    }

    @Test
    public void theBaseStationRefusesTheTilt()
    {
        // The state is set to empty so that the base station refuses, and the tilt must stay at
        // 2.0.
        unit1().put("state", "");
        assertEquals(94, run(new SetTiltSingle(), "1"));
        assertEquals(2.0, unit1().getDouble("tilt"), 0);
    }

    @Test
    public void theBaseStationRefusesTheTiltRange()
    {
        unit1().put("state", "");
        assertEquals(94, run(new SetTiltRangeSingle(), "1"));
        // A refused range leaves maxTilt at its stub value of 10.0.
        assertEquals(10.0, unit1().getDouble("maxTilt"), 0);
    }
}
