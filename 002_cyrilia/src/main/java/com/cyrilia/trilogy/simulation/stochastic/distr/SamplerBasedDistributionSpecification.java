/*
 * A DistributionSpecification that wraps one fixed DistributionSampler and hands it out regardless
 * of context. Its description, equality and hash all delegate to that sampler.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import java.util.Objects;

public class SamplerBasedDistributionSpecification implements DistributionSpecification {
	
	private final DistributionSampler distributionSampler;

	public SamplerBasedDistributionSpecification(DistributionSampler distributionSampler) {
		this.distributionSampler = distributionSampler;
	}
	
	@Override
	public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
		return distributionSampler;
	}
	
	@Override
	public String getDescription() {
		// A null sampler makes this throw NullPointerException, whereas equals and hashCode accept
		// null through Objects.
		return distributionSampler.getDescription();
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 37 * hash + Objects.hashCode(this.distributionSampler);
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SamplerBasedDistributionSpecification other = (SamplerBasedDistributionSpecification) obj;
		if (!Objects.equals(this.distributionSampler, other.distributionSampler)) {
			return false;
		}
		return true;
	}

	
}
