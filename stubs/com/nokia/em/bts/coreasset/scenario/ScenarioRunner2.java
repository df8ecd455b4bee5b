// Stand-in for the outside scenario library: creates the scenarios run on one base station over its connection.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamListener;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamMap;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.PhaseListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class ScenarioRunner2 implements ScenarioRunner {

    /** RAD change outcomes given to techlogfiles.ScenarioListener.onEvent (other values: Scenario codes). */
    public static final int RAD_CHANGED = 36;
    public static final int RAD_BAD_ADDRESS = 86;
    public static final int RAD_NO_ANSWER = 68;
    public static final int RAD_BAD_MODE = 28;

    /** RAD mode of a single unit without a RAD list. */
    public static final int RAD_MODE_SINGLE = 1;

    private final BtsConnection connection;
    private volatile String reportFile;

    public ScenarioRunner2(BtsConnection connection) {
        this.connection = connection;
    }

    /** Reset; the base station checks itself after the restart. */
    public Scenario withVerifyAfter(com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener listener,
            boolean skipRfOff) {
        return new ResetScenario(connection, listener, true, skipRfOff);
    }

    /** Reset without the check after the restart. */
    public Scenario withoutVerifyAfter(com.nokia.em.bts.coreasset.scenario.btstests.ScenarioListener listener,
            boolean skipRfOff) {
        return new ResetScenario(connection, listener, false, skipRfOff);
    }

    /** RAD change of a single unit, without a RAD list. */
    public Scenario createScenario(com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener,
            String rad) {
        return new RadScenario(connection, listener, rad, RAD_MODE_SINGLE, Collections.<Long, Long>emptyMap());
    }

    /** RAD change: the RAD's addresses by LLR, in the given mode. */
    public Scenario createScenario(com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener listener,
            String rad, int mode, Map<Long, Long> addresses) {
        return new RadScenario(connection, listener, rad, mode, addresses);
    }

    @Override
    public Scenario prepare(ParamListener listener, ParamMap parameters) {
        return new Param8021XScenario(connection, listener, parameters);
    }

    @Override
    public Scenario createScenario(FileTransferListener transferListener, PhaseListener phaseListener, File file,
            boolean abortable) {
        return new SoftwareUpdateScenario(connection, transferListener, phaseListener, file, abortable);
    }

    @Override
    public Scenario createOperation(SfpDataMonitoringListener listener) {
        return new SfpMonitoringScenario(connection, this, listener);
    }

    /** Sets the tilt of an antenna unit (subunit 0 is the unit itself). */
    public Scenario createTiltScenario(AntennaTiltListener listener, int unitId, int subunit, float tilt) {
        return new TiltScenario(connection, listener, "tilt",
                new JSONObject().put("unit", unitId).put("subunit", subunit).put("tilt", tilt));
    }

    /** Sets the tilt range of an antenna unit. */
    public Scenario createTiltRangeScenario(AntennaTiltListener listener, int unitId, float minTilt, float maxTilt) {
        return new TiltScenario(connection, listener, "tiltrange",
                new JSONObject().put("unit", unitId).put("minTilt", minTilt).put("maxTilt", maxTilt));
    }

    @Override
    public String getReportFile() {
        return reportFile;
    }

    void setReportFile(String reportFile) {
        this.reportFile = reportFile;
    }
}
