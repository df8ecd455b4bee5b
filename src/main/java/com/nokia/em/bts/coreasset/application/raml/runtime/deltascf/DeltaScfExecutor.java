package com.nokia.em.bts.coreasset.application.raml.runtime.deltascf;

import com.nokia.em.bts.coreasset.application.raml.frameworks.TreeMerger;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.RuntimeSynchronizer;
import com.nokia.em.bts.coreasset.application.tools.FeedbackResult;
import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorResponse;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;
import com.nokia.em.poseidon.frameworks.raml.RamlElement;
import com.nokia.em.poseidon.frameworks.raml.RamlFileParser;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Sends a base station the delta of its site configuration: the delta file
 * (the site configuration as it is to be) is synchronised with the base
 * station's configuration, TreeMerger merges it into the site configuration
 * the base station has, which leaves what differs, and the base station
 * applies that.
 */
public class DeltaScfExecutor
{
    /** Error code of a delta that was not applied. */
    public static final int NOT_APPLIED = 93;

    /**
     * One minute, used for loading the configuration, reading the site configuration and waiting
     * for the answer.
     */
    private static final long TIMEOUT_MS = 60000;

    private final ConfigSource configSource;
    private final File deltaFile;

    public DeltaScfExecutor(ConfigSource configSource, File deltaFile)
    {
        this.configSource = configSource;
        this.deltaFile = deltaFile;
    }

    /** True for a base station that reports its version. */
    public static boolean isEnabled(String version)
    {
        // A null or empty version turns the delta off.
        return version != null && !version.isEmpty();
    }

    /**
     * Sends the delta; the result carries the base station's answer, and code
     * NOT_APPLIED when the delta could not be made or was refused.
     */
    public FeedbackResult execute(String name)
    {
        FeedbackResult result = new FeedbackResult(name);
        try
        {
            if (deltaFile == null)
                throw new IOException("no delta file");
            // Loaded from the base station only once and then cached in the config source.
            BtsConfiguration configuration = getConfiguration();
            RamlNode delta = findRoot(deltaFile);
            // Synchronizing runs before the merge, so the merged tree carries the base station's
            // runtime values.
            new RuntimeSynchronizer().synchronize(configuration, delta);
            RamlNode merged = TreeMerger.getInstance().merge(readSiteConfiguration(configuration), delta);
            result.setMessage(send(merged.getModel().toXml()));
        }
        catch (IOException e)
        {
            // Only I/O failures become NOT_APPLIED. Runtime exceptions leave this method.
            AppLog.error(e.getMessage(), e);
            result.setSuccess(false);
            result.setErrorCode(NOT_APPLIED);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    private BtsConfiguration getConfiguration() throws IOException
    {
        BtsConfiguration configuration = configSource.getConfiguration();
        if (configuration == null)
        {
            configuration = BtsConfiguration.load(configSource.getConnection(), TIMEOUT_MS);
            configSource.setConfiguration(configuration);
        }
        // A configuration that could not be loaded and one without a site configuration name fail
        // the same way.
        if (configuration == null || configuration.getSiteConfigurationName() == null)
            throw new IOException("no site configuration");
        return configuration;
    }

    /** The root of the site configuration the base station has now. */
    private RamlNode readSiteConfiguration(BtsConfiguration configuration) throws IOException
    {
        String content = configSource.getConnection().readFile(configuration.getSiteConfigurationName(), TIMEOUT_MS);
        if (content == null)
            throw new IOException("site configuration not read");
        // The temporary file goes next to the delta file. A bare relative name such as "delta.xml"
        // has no parent, and making it absolute gives it the working directory instead.
        File file = File.createTempFile("current", ".xml", deltaFile.getAbsoluteFile().getParentFile());
        try
        {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return findRoot(file);
        }
        finally
        {
            // Removed even when parsing fails. A failed delete is ignored.
            file.delete();
        }
    }

    /** The first managed object of the file that has no parent in it. */
    private static RamlNode findRoot(File file) throws IOException
    {
        // Scans elements and nodes in file order and takes the first node without a parent.
        for (RamlElement model : new RamlFileParser(file).getElements())
        {
            for (RamlNode node : model.getNodes())
            {
                if (node.getParent() == null)
                    return node;
            }
        }
        throw new IOException("no managed object in " + file);
    }

    /** Sends the delta and returns the base station's answer when it applied it. */
    private String send(String content) throws IOException
    {
        BtsConnection connection = configSource.getConnection();
        int scenario = connection.createScenario();
        connection.send(scenario, "delta-scf", new JSONObject().put("content", content));
        BtsMessage answer = connection.receiveFromBTS(scenario, TIMEOUT_MS);
        connection.deleteScenario(scenario);
        // Status 0 means the base station applied the delta. Any other status, or an error
        // response, throws with the answer's content as the message. Any other answer, including
        // none, throws "no answer".
        if (answer instanceof ScenarioResponse && ((ScenarioResponse) answer).getStatus() == 0)
            return ((ScenarioResponse) answer).getContent();
        if (answer instanceof ScenarioResponse)
            throw new IOException(((ScenarioResponse) answer).getContent());
        if (answer instanceof ErrorResponse)
            throw new IOException(((ErrorResponse) answer).getContent());
        throw new IOException("no answer");
    }
}
