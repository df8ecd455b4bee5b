package com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the tilt values of the antenna units into the managed objects of the
 * units in the site configuration.
 */
public class AntennaUnitSynchronizer extends SiteconfSynchronizer {
    private static final String UNIT_CLASS = "ANTENNA";
    private static final String[] TILT_VALUES = { "tilt", "minTilt", "maxTilt" };

    @Override
    protected List<SyncRule<?>> createRules() {
        List<SyncRule<?>> rules = new ArrayList<SyncRule<?>>();
        for (String value : TILT_VALUES) {
            rules.add(stringRule(UNIT_CLASS, value, UNIT_CLASS + "/" + value));
        }
        return rules;
    }
}
