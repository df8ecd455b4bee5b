// Stand-in for the outside scenario library: callbacks of a tilt or tilt range scenario.
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

public abstract class AntennaTiltListener {

    /** The base station took the tilt setting on. */
    public abstract void onTiltDone();

    /** The base station refused the tilt setting, or no answer came. */
    public abstract void onTiltError(int tiltErrorCode);
}
