package com.cyrilia.trilogy.simulation.stochastic.distr;

/**
 * A distribution that always returns 100, e.g. full performances in percent.
 */
public class OneHundredDistributionSampler extends SingleValueDistributionSampler {

    public static final OneHundredDistributionSampler INSTANCE = new OneHundredDistributionSampler();

    /**
     * The private constructor and readResolve together keep INSTANCE the only instance.
     */
    private OneHundredDistributionSampler() {
        super(100);
    }

    /**
     * Deserialization returns the shared instance.
     */
    public Object readResolve() {
        return INSTANCE;
    }

}
