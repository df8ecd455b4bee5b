// Stand-in for the outside scenario library: callbacks of the SFP data monitoring scenario.
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

public interface SfpDataMonitoringListener {

    /** The base station started monitoring. */
    void onStart();

    /** The base station refused to start monitoring. */
    void onFailure(int code);

    /** Monitoring finished and the report file is known. */
    void onComplete();

    /** Monitoring broke off after it had started. */
    void onError(int code);

    /** One set of SFP data arrived. */
    void onDataReceived(SfpDataEvent event);
}
