package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer;

import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * One rule of the runtime synchronisation: carries values of a base station's
 * configuration into the managed objects of a RAML tree.
 */
public interface Synchronizer {
    /** Returns true when it changed the tree below the root. */
    boolean synchronize(BtsConfiguration configuration, RamlNode targetRoot);
}
