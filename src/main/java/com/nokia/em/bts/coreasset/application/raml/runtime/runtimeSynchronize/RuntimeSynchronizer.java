package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.RamlParser;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.List;

/**
 * Brings a RAML tree in line with a base station's configuration by the
 * synchronizers of the rules file.
 */
public class RuntimeSynchronizer {
    /** The rules file, a resource of the class path. */
    static final String RULES = "com/nokia/em/bts/coreasset/application/raml/runtime/runtimeSynchronize/rules.xml";

    /**
     * Parsed once per instance. Each new synchronizer reads the rules file again.
     */
    private final List<Synchronizer> rules = RamlParser.parse(RULES).getRules();

    /** Runs each synchronizer on the tree below the root; true when one changed it. */
    public boolean synchronize(BtsConfiguration configuration, RamlNode root) {
        // "|=" does not short-circuit, so every rule runs even after an earlier one reports a
        // change.
        boolean changed = false;
        for (Synchronizer rule : rules) {
            changed |= rule.synchronize(configuration, root);
        }
        return changed;
    }
}
