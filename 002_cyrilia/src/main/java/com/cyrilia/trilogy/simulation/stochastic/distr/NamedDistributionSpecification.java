/*
 * Resolves a sampler by name only against NameBasedDistributions. Any other kind of distributions,
 * or a name they do not define, yields the caller's fallback. Equality and hashing use the name
 * alone, and a null name is allowed.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import java.util.Objects;

/**
 * Refers by name to a sampler defined in a {@link NameBasedDistributions}; the fallback is used
 * when the distributions do not define that name.
 */
public class NamedDistributionSpecification implements DistributionSpecification {

    private final String name;

    public NamedDistributionSpecification(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        // Only name-based distributions can look up a name; other implementations always lead to
        // the fallback below.
        if (distributions instanceof NameBasedDistributions) {
            return ((NameBasedDistributions) distributions).getSamplerByName(name, fallback);
        }
        return fallback;
    }

    @Override
    public String getDescription() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(name, ((NamedDistributionSpecification) obj).name);
    }

}
