// Stand-in for the outside scenario library: callbacks of a base station test scenario (reset).
package com.nokia.em.bts.coreasset.scenario.btstests;

public interface ScenarioListener {

    /** The scenario finished successfully. */
    void onCompleted();

    /** The base station refused or could not carry out the scenario. */
    void onFailed(int errorCode);

    /** Progress of the scenario in percent. */
    void onStatus(int progressPercentage);

    /** The scenario broke off: error answer, lost connection or no answer in time. */
    void onError(int errorId);
}
