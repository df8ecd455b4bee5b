package com.nokia.em.bts.coreasset.application.tools;

/**
 * One tilt request of a tilt tool: the antenna unit (its id or its name) with
 * either the tilt to set or the tilt range to set; the values not asked for
 * are NaN.
 */
public class TiltRange
{
    private final String unit;
    private final float tilt;
    private final float minTilt;
    private final float maxTilt;

    public TiltRange(String unit, float tilt)
    {
        this(unit, tilt, Float.NaN, Float.NaN);
    }

    public TiltRange(String unit, float minTilt, float maxTilt)
    {
        this(unit, Float.NaN, minTilt, maxTilt);
    }

    private TiltRange(String unit, float tilt, float minTilt, float maxTilt)
    {
        this.unit = unit;
        this.tilt = tilt;
        this.minTilt = minTilt;
        this.maxTilt = maxTilt;
    }

    public String getUnit()
    {
        return unit;
    }

    public float getTilt()
    {
        return tilt;
    }

    public float getMinTilt()
    {
        return minTilt;
    }

    public float getMaxTilt()
    {
        return maxTilt;
    }
}
