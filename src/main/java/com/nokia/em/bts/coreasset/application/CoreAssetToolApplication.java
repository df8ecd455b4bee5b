/*
 * Maps each tool's single-BTS class name to a factory and runs the chosen tool against one base
 * station from the command line. The static block fills the registry once, and each entry lazily
 * builds a fresh ToolImpl: either a SimpleResultToolImpl or a CheckCmdBaseImpl wrapping the single
 * tool, or a dedicated implementation. main looks the tool up by its first argument and opens a
 * ConfigSource from the next three. It runs the tool with the remaining arguments as a
 * ParameterMap, closes the source, and exits with the result's error code.
 */
package com.nokia.em.bts.coreasset.application;

import com.nokia.em.bts.coreasset.application.tools.ChangeRADParamsSingle;
import com.nokia.em.bts.coreasset.application.tools.CheckCmdBaseImpl;
import com.nokia.em.bts.coreasset.application.tools.IPTestSingle;
import com.nokia.em.bts.coreasset.application.tools.OperationResult;
import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.bts.coreasset.application.tools.ResetSingle;
import com.nokia.em.bts.coreasset.application.tools.SFPMonitorSingle;
import com.nokia.em.bts.coreasset.application.tools.SWUpdateSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltRangeSingle;
import com.nokia.em.bts.coreasset.application.tools.SetTiltSingle;
import com.nokia.em.bts.coreasset.application.tools.Set802XParamImpl;
import com.nokia.em.bts.coreasset.application.tools.Set802XParamSingle;
import com.nokia.em.bts.coreasset.application.tools.SimpleResultToolImpl;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.util.AbortLogSink;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.util.ParameterMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

/**
 * The start of the tools: finds a tool by the simple name of its single-BTS
 * class and runs it on one base station.
 */
public final class CoreAssetToolApplication
{
    /**
     * Keyed by getSimpleName of the single class. LinkedHashMap keeps registration order, so the
     * usage listing follows the order of the static block. Values are suppliers so that every
     * findTool call gets a new ToolImpl rather than a shared one.
     */
    private static final Map<String, Supplier<ToolImpl>> TOOLS = new LinkedHashMap<String, Supplier<ToolImpl>>();

    static
    {
        // Tools registered with simple get a SimpleResultToolImpl. Those registered with check get
        // a CheckCmdBaseImpl whose name and file tag are the class's simple name.
        register(ResetSingle.class, () -> simple(ResetSingle::new));
        register(RemoteSingle.class, () -> simple(RemoteSingle::new));
        register(IPTestSingle.class, () -> check(IPTestSingle.class, IPTestSingle::new));
        register(ChangeRADParamsSingle.class, () -> simple(ChangeRADParamsSingle::new));
        // Stored under the name "Set802XParamSingle", but built as a Set802XParamImpl and not
        // wrapped like the others.
        register(Set802XParamSingle.class, () -> new Set802XParamImpl(null));
        register(SWUpdateSingle.class, () -> simple(SWUpdateSingle::new));
        register(SFPMonitorSingle.class, () -> simple(SFPMonitorSingle::new));
        register(SetTiltSingle.class, () -> check(SetTiltSingle.class, SetTiltSingle::new));
        register(SetTiltRangeSingle.class, () -> check(SetTiltRangeSingle.class, SetTiltRangeSingle::new));
    }

    private CoreAssetToolApplication()
    {
    }

    private static void register(Class<? extends ToolBase> single, Supplier<ToolImpl> tool)
    {
        // A second registration with the same simple name replaces the earlier supplier but keeps
        // the first one's place in the order.
        TOOLS.put(single.getSimpleName(), tool);
    }

    private static ToolImpl simple(Supplier<ToolBase> single)
    {
        // The supplier is a constructor reference, so each createSingleTool call builds a new
        // single tool.
        return new SimpleResultToolImpl(null)
        {
            @Override
            protected ToolBase createSingleTool()
            {
                return single.get();
            }
        };
    }

    private static ToolImpl check(Class<? extends ToolBase> type, Supplier<ToolBase> single)
    {
        return new CheckCmdBaseImpl(null)
        {
            @Override
            public String getName()
            {
                return type.getSimpleName();
            }

            @Override
            public String getVersion()
            {
                return appVersion;
            }

            @Override
            public String getFileTag()
            {
                return type.getSimpleName();
            }

            @Override
            protected ToolBase createTool()
            {
                return single.get();
            }
        };
    }

    /**
     * Returns a new instance of the named tool, or null when there is none.
     */
    public static ToolImpl findTool(String name)
    {
        Supplier<ToolImpl> tool = TOOLS.get(name);
        // Lookup is exact and case-sensitive; a name that is not registered gives null, which main
        // treats as a usage error.
        return tool == null ? null : tool.get();
    }

    public static List<String> getToolNames()
    {
        // Returns a copy, so callers cannot change the registry through it.
        return new ArrayList<String>(TOOLS.keySet());
    }

    /**
     * Arguments: tool, host[:port], user, password, then the tool's options.
     */
    public static void main(String[] args)
    {
        // With fewer than four arguments there is no lookup, which guarantees args[1] to args[3]
        // exist below.
        ToolImpl tool = args.length < 4 ? null : findTool(args[0]);
        if (tool == null)
        {
            for (String name : getToolNames())
                System.out.println(name);
            // Exit code 3 marks a usage error; System.exit does not return, so tool is non-null
            // after this block.
            System.exit(3);
        }
        Logger.getRootLogger().addAppender(new NullAppender());
        PoseidonRuntime.getInstance().register(new AbortLogSink(null, false));
        ConfigSource configSource = new ConfigSource(args[1], args[2], args[3]);
        configSource.connect();
        // Everything after the password goes to the tool. For "ResetSingle host:22 user pw",
        // copyOfRange(args, 4, 4) gives an empty array.
        OperationResult result = tool.execute(configSource, new ParameterMap(Arrays.copyOfRange(args, 4, args.length)));
        configSource.close();
        System.exit(result.getErrorCode());
    }
}
