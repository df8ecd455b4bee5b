package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.poseidon.frameworks.raml.RamlElement;
import com.nokia.em.poseidon.frameworks.raml.RamlFileParser;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the tools that tilt antenna units: finds the units asked for, checks
 * the outcome of a tilt and writes the site configuration that follows it.
 */
public abstract class BaseTiltSingle extends ToolBase
{
    /** The names in the site configuration of a unit's tilt, minimum and maximum tilt. */
    private static final String[] TILT_VALUES = { "tilt", "minTilt", "maxTilt" };

    /** Tilts that differ less than this are the same. */
    private static final float TILT_TOLERANCE = 0.01f;

    /** Added to the wait for the tilt status of a unit, in milliseconds. */
    protected long additionalWaitMs;

    /** True when the units are given by their ids, false when by their names. */
    protected boolean useIds;

    /** The session whose configuration the tool loaded. */
    private ConfigSource session;

    /** The request of each unit found, by unit id. */
    private final Map<Integer, TiltRange> requests = new HashMap<Integer, TiltRange>();

    /**
     * Forgets the session and the requests, so a new run never checks units against the requests
     * of an earlier one.
     */
    @Override
    protected void reset()
    {
        super.reset();
        session = null;
        requests.clear();
    }

    protected void setUseIds(boolean useIds)
    {
        this.useIds = useIds;
    }

    @Override
    protected BtsConfiguration loadConfiguration(ConfigSource configSource)
    {
        // Kept so that currentUnit can read the configuration again later.
        session = configSource;
        return super.loadConfiguration(configSource);
    }

    /**
     * Returns the unit of the configuration that the request names, by id or by
     * name as setUseIds chose; null when there is none.
     */
    protected AntennaUnit findAntennaUnit(BtsConfiguration configuration, TiltRange range)
    {
        for (AntennaUnit unit : configuration.getUnits())
        {
            // With ids, unit text that is not an integer throws NumberFormatException. The first
            // match wins, and its request replaces any earlier one for that unit.
            if (useIds ? Integer.parseInt(range.getUnit()) == unit.getId() : range.getUnit().equals(unit.getName()))
            {
                requests.put(unit.getId(), range);
                return unit;
            }
        }
        return null;
    }

    protected String getUnitName(AntennaUnit unit)
    {
        // A unit without a name is shown by its id.
        return unit.getName() == null ? String.valueOf(unit.getId()) : unit.getName();
    }

    /**
     * True when the unit, as the base station reports it now, does not have the
     * tilt or the tilt range that was asked for it.
     */
    protected boolean hasTiltFailed(AntennaUnit unit)
    {
        TiltRange request = requests.get(unit.getId());
        // A unit never asked for cannot have failed.
        if (request == null)
            return false;
        AntennaUnit current = currentUnit(unit);
        // A NaN tilt means a range was asked; then min and max are checked instead.
        if (!Float.isNaN(request.getTilt()))
            return differs(current.getTilt(), request.getTilt());
        return differs(current.getMinTilt(), request.getMinTilt()) || differs(current.getMaxTilt(), request.getMaxTilt());
    }

    /**
     * Returns the tilt the unit has now, or its tilt range when a range was asked.
     */
    protected String getTiltFailure(AntennaUnit unit)
    {
        TiltRange request = requests.get(unit.getId());
        AntennaUnit current = currentUnit(unit);
        // Without a request, or when a single tilt was asked, only the tilt is reported.
        if (request == null || !Float.isNaN(request.getTilt()))
            return String.valueOf(current.getTilt());
        return current.getMinTilt() + " " + current.getMaxTilt();
    }

    /**
     * Writes the base station's site configuration, with the tilt values its
     * antenna units have now, into a new temporary folder; DeltaScfExecutor
     * sends the base station what differs. Returns null when the site
     * configuration cannot be read or written.
     */
    protected File createDeltaFile(ConfigSource configSource, ScenarioRunner2 runner)
    {
        // Read again, so the file carries the tilts the units have after the operation.
        BtsConfiguration configuration = reload(configSource);
        String name = configuration == null ? null : configuration.getSiteConfigurationName();
        String content = name == null ? null : configSource.getConnection().readFile(name, timeout);
        if (content == null)
        {
            AppLog.error("no site configuration from " + targetName);
            return null;
        }
        try
        {
            // Both the folder and the file are removed when the JVM exits; the caller must use the
            // file before then.
            File folder = Files.createTempDirectory("delta").toFile();
            folder.deleteOnExit();
            File file = new File(folder, new File(name).getName());
            file.deleteOnExit();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));

            // Only the first element is updated; an empty file ends in IndexOutOfBoundsException
            // and null.
            RamlElement model = new RamlFileParser(file).getElements().get(0);
            for (AntennaUnit unit : configuration.getUnits())
            {
                for (RamlNode node : model.getNodes())
                {
                    // Units are matched to nodes by name, so a unit without a name is never
                    // written.
                    if (node.getName().equals(unit.getName()))
                    {
                        float[] values = { unit.getTilt(), unit.getMinTilt(), unit.getMaxTilt() };
                        for (int i = 0; i < values.length; i++)
                        {
                            // A NaN value leaves the attribute as the file had it.
                            if (!Float.isNaN(values[i]))
                                node.setAttribute(TILT_VALUES[i], String.valueOf(values[i]));
                        }
                    }
                }
            }
            RamlFileParser.write(model, file);
            return file;
        }
        catch (IOException | IndexOutOfBoundsException e)
        {
            AppLog.error("site configuration not written", e);
            return null;
        }
    }

    /** The unit as the base station reports it now; the given one when it does not answer. */
    private AntennaUnit currentUnit(AntennaUnit unit)
    {
        // Without a loaded session, or when the base station does not answer, the given unit is
        // returned.
        BtsConfiguration configuration = session == null ? null : reload(session);
        if (configuration != null)
        {
            for (AntennaUnit current : configuration.getUnits())
            {
                if (current.getId() == unit.getId())
                    return current;
            }
        }
        return unit;
    }

    /** Reads the configuration again and keeps it in the session; null when the base station does not answer. */
    private BtsConfiguration reload(ConfigSource configSource)
    {
        BtsConfiguration configuration = BtsConfiguration.load(configSource.getConnection(), timeout);
        if (configuration != null)
            configSource.setConfiguration(configuration);
        return configuration;
    }

    private static boolean differs(float value, float wanted)
    {
        // Written as a negation so that a NaN on either side counts as differing. 3.0 and 3.005
        // match; 3.0 and 3.02 differ.
        return !(Math.abs(value - wanted) <= TILT_TOLERANCE);
    }
}
