/*
 * Runs DeltaScfExecutor end to end against a BtsStandIn started with port 0, its port read back
 * for the ConfigSource connection. The delta is the stub site configuration with one tilt value
 * changed from 2.0 to 5.5. After execute, the BtsStandIn's stored site file must hold the new tilt
 * and still keep siteName.
 */
package com.nokia.em.bts.coreasset.application.raml.runtime.deltascf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.standin.BtsStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeltaScfExecutorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theDeltaChangesTheSiteConfiguration() throws Exception
    {
        BtsStandIn standIn = new BtsStandIn(0, new File("stubs/standin-site.json"));
        standIn.start();
        ConfigSource configSource = new ConfigSource("127.0.0.1:" + standIn.getPort(), "operator", "standin");
        configSource.connect();
        try
        {
            String site = new String(Files.readAllBytes(new File("stubs/standin-siteconf.xml").toPath()), "UTF-8");
            File delta = folder.newFile("delta.xml");
            // replaceFirst changes only the first tilt of 2.0; if the stub text lacked that exact
            // element, the delta would equal the site and the tilt assertion would fail.
            Files.write(delta.toPath(), site.replaceFirst("<p name=\"tilt\">2.0</p>", "<p name=\"tilt\">5.5</p>").getBytes("UTF-8"));

            // Error code 0 means the delta was applied.
            assertEquals(0, new DeltaScfExecutor(configSource, delta).execute("").getErrorCode());
            String changed = standIn.getState().readFile("standin-siteconf.xml");
            assertTrue(changed.contains("<p name=\"tilt\">5.5</p>"));
            assertTrue(changed.contains("<p name=\"siteName\">stand-in</p>"));
        }
        finally
        {
            // The connection is closed before the server stops, also when an assertion fails.
            configSource.close();
            standIn.stop();
        }
    }
}
