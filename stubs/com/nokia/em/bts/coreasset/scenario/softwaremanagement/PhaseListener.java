// Stand-in for the outside scenario library: callback of the restart phase of a software update.
package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

public interface PhaseListener {

    /** 1: restarted with the new software; 0: no restart was needed. */
    void onPhaseResult(int result);
}
