/*
 * Pairs a distribution specification with a seed string so that the samplers it builds draw
 * deterministically. getSampler builds the inner sampler and wraps it in a
 * DistributionSamplerWithSeed with a null run seed. That sampler must be derived for a run before
 * sample() is called. Equality and hash code use both the specification and the seed, while the
 * description and toString come from the specification alone.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.simulation.stochastic.Seed;

import java.util.Objects;

public class DistributionSpecificationWithSeed implements DistributionSpecification {
    private final DistributionSpecification distributionSpecification;
    private final String seed;
    
    public DistributionSpecificationWithSeed(DistributionSpecification distributionSpecification, String seed) {
        this.distributionSpecification = distributionSpecification;
        this.seed = seed;
    }
    
    public DistributionSpecificationWithSeed(DistributionSpecification distributionSpecification, Object... seedFragments) {
        // The seed fragments are merged into one string with Seed.createSeed.
        this(distributionSpecification, Seed.createSeed(seedFragments));
    }
    
    public DistributionSpecification getDistributionSpecification() {
        return this.distributionSpecification;
    }
    
    public String getSeed() {
        return this.seed;
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        DistributionSampler inner = this.distributionSpecification.getSampler(distributions, fallback);
        // The run seed is left null, so the caller must call deriveForRun before drawing.
        return new DistributionSamplerWithSeed(inner, this.seed, null);
    }

    @Override
    public String getDescription() {
        return this.distributionSpecification.getDescription();
    }

    @Override
    public String toString() {
        // The seed is left out, so two instances that differ only by seed print the same text.
        return this.distributionSpecification.toString();
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so it stays consistent with equals, which compares the same
        // two fields.
        int hash = 7;
        hash = 17 * hash + Objects.hashCode(this.distributionSpecification);
        hash = 17 * hash + Objects.hashCode(this.seed);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DistributionSpecificationWithSeed other = (DistributionSpecificationWithSeed) obj;
        if (!Objects.equals(this.seed, other.seed)) {
            return false;
        }
        if (!Objects.equals(this.distributionSpecification, other.distributionSpecification)) {
            return false;
        }
        return true;
    }
    
    
}
