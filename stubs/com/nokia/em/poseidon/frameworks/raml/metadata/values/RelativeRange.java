// Stand-in for the outside RAML library: a value range whose stored value is (value - base) / divisor * multiplier.
package com.nokia.em.poseidon.frameworks.raml.metadata.values;

public class RelativeRange {
    private final Double base;
    private final Integer divisor;
    private final Integer multiplier;
    private final Double specialValue;

    /**
     * @param specialValue a value that is stored as it is, without scaling; null when there is none
     */
    public RelativeRange(Double base, Integer divisor, Integer multiplier, Double specialValue) {
        this.base = base;
        this.divisor = divisor;
        this.multiplier = multiplier;
        this.specialValue = specialValue;
    }

    public Double getBase() {
        return base;
    }

    public Integer getDivisor() {
        return divisor;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public Double getSpecialValue() {
        return specialValue;
    }
}
