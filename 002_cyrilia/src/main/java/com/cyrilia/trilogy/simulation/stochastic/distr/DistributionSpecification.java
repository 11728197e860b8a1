package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;

/**
 * Allows the construction of samplers from a specific implementation.
 */
public interface DistributionSpecification {
    
    public static final String MIME_TYPE = "text/distribution-specification+xml";
    
    /**
     * Creates a {@link DistributionSampler} and reuses the base ones from <code>distributions</code> if
     * they exist.
     */
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback);
    
    public String getDescription();
    
    public default DistributionSampler getSampler(Distributions distributions){
        // An explicit null is refused here, although the no-argument overload passes null on
        // purpose.
        Preconditions.checkArgument(distributions != null, "Distributions cannot be null");
        return this.getSampler(distributions, ZeroDistributionSampler.INSTANCE);
    }
    
    public default DistributionSampler getSampler() {
        return this.getSampler(null, ZeroDistributionSampler.INSTANCE);
    }
}
