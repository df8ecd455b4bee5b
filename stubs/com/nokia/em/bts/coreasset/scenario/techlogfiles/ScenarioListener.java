// Stand-in for the outside scenario library: callback of a RAD parameter change scenario.
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

public interface ScenarioListener {

    /** The outcome of the scenario: one of the ScenarioRunner2.RAD_... codes. */
    void onEvent(int event);
}
