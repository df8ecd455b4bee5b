// Stand-in for the outside scenario library: creates the scenarios run on one base station.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamListener;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamMap;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringListener;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.PhaseListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;

import java.io.File;

public interface ScenarioRunner {

    /** SFP data monitoring; suspend() on the scenario makes the base station complete it. */
    Scenario createOperation(SfpDataMonitoringListener listener);

    /** Sets the 802.1X parameters. */
    Scenario prepare(ParamListener listener, ParamMap parameters);

    /** Software update: sends the file, then follows the base station's restart phase. */
    Scenario createScenario(FileTransferListener transferListener, PhaseListener phaseListener, File file,
            boolean abortable);

    /** Name of the SFP report file the base station announced when monitoring completed; null before. */
    String getReportFile();
}
