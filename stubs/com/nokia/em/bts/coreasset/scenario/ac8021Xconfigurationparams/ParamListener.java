// Stand-in for the outside scenario library: callbacks of the 802.1X parameter scenario.
package com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams;

public interface ParamListener {

    /** The base station's 802.1X parameters before the change. */
    void onConfigurationLoaded(ParamMap configuration);

    /** The base station could not give its 802.1X parameters. */
    void onConfigurationFailed(int errorCode);

    /** The parameters in force after the change. */
    void onScenarioResult(ParamMap result);

    /** The change was refused or broke off. */
    void onScenarioError(int errorCode);
}
