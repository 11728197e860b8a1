/*
 * Decorates another distribution specification so that every sampler it produces passes each
 * sample through a TimeSpecification. getSampler resolves the inner specification first and wraps
 * the result in a TransformingDistributionSampler. That sampler keeps the wrapping when it is
 * derived for a run.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.TimeSpecification;

import java.util.Objects;

import org.apache.commons.math3.random.RandomGenerator;

public class TransformingDelayDistributionSpecification implements DistributionSpecification {

    private final DistributionSpecification inner;
    private final TimeSpecification delaySpecification;

    public TransformingDelayDistributionSpecification(DistributionSpecification inner, TimeSpecification delaySpecification) {
        this.inner = inner;
        this.delaySpecification = delaySpecification;
    }

    /**
     * Runs on deserialization and throws IllegalStateException for an instance missing either
     * field, so the failure shows there instead of later, at sampling time.
     */
    public Object readResolve() {
        Preconditions.checkState(inner != null, "inner distribution specification is missing");
        Preconditions.checkState(delaySpecification != null, "time specification is missing");
        return this;
    }

    @Override
    public DistributionSampler getSampler(Distributions distributions, DistributionSampler fallback) {
        // The distributions and the fallback go to the inner specification unchanged, and only its
        // result is wrapped.
        return new TransformingDistributionSampler(inner.getSampler(distributions, fallback), delaySpecification);
    }

    @Override
    public String getDescription() {
        return inner.getDescription() + " (" + delaySpecification.toString() + ")";
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.inner);
        hash = 89 * hash + Objects.hashCode(this.delaySpecification);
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
        final TransformingDelayDistributionSpecification other = (TransformingDelayDistributionSpecification) obj;
        if (!Objects.equals(this.inner, other.inner)) {
            return false;
        }
        if (!Objects.equals(this.delaySpecification, other.delaySpecification)) {
            return false;
        }
        return true;
    }

    /**
     * As a non-static inner class, each sampler also holds a reference to its enclosing
     * specification; its own fields shadow the outer fields of the same names.
     */
    public class TransformingDistributionSampler implements DistributionSampler {

        private final DistributionSampler inner;
        private final TimeSpecification delaySpecification;

        public TransformingDistributionSampler(DistributionSampler inner, TimeSpecification delaySpecification) {
            this.inner = inner;
            this.delaySpecification = delaySpecification;
        }

        @Override
        public double sample() {
            // The inner sample is truncated toward zero to an int before it is transformed, so
            // 12.9 becomes 12 and -3.7 becomes -3.
            return delaySpecification.getNewTime((int) inner.sample());
        }

        @Override
        public double sample(double p) {
            return delaySpecification.getNewTime((int) inner.sample(p));
        }

        @Override
        public DistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
            // Re-wraps the run-specific inner sampler so the transformation is kept for each run.
            return new TransformingDistributionSampler(inner.deriveForRun(randomGenerator, runSeed), delaySpecification);
        }

        @Override
        public String getDescription() {
            return inner.getDescription() + " (" + delaySpecification.toString() + ")";
        }
    }

}
