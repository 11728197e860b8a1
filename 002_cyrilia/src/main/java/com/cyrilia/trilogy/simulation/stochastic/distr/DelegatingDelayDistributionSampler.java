/*
 * Routes each delay type to its own DistributionSampler, and hands types without one to a fallback
 * sampler. With no explicit fallback, that is the zero-delay sampler. deriveForRun builds a new
 * instance in which every per-type sampler and the fallback are derived for the run, and the
 * original is left unchanged. The nested Builder collects per-type samplers. A call to forRun
 * re-derives the samplers already added, and later add methods derive with the run's generator and
 * seed.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.random.RandomGenerator;

public class DelegatingDelayDistributionSampler implements DelayDistributionSampler {
    /**
     * An EnumMap keyed by TimeType, filled only through the constructor.
     */
    private final Map<TimeType, DistributionSampler> samplers = new EnumMap<>(TimeType.class);
    private final DelayDistributionSampler fallback;

    public DelegatingDelayDistributionSampler(Map<TimeType, DistributionSampler> samplers, DelayDistributionSampler fallback) {
        // The entries are copied in, so later changes to the caller's map do not reach this
        // sampler.
        this.samplers.putAll(samplers);
        this.fallback = fallback;
    }

    public DelegatingDelayDistributionSampler(Map<TimeType, DistributionSampler> samplers) {
        this(samplers, ZeroDelayDistributionSampler.getInstance());
    }
    
    @Override
    public boolean isDelayDefined(TimeType delayType) {
        // Only types with their own sampler count as defined, even though the fallback still
        // answers sampleDelay for the others.
        return this.samplers.containsKey(delayType);
    }

    @Override
    public int sampleDelay(TimeType delayType) {
        if (this.samplers.containsKey(delayType)) {
            // The cast truncates toward zero, so a sample of 3.7 gives 3 and -2.6 gives -2.
            return (int)this.samplers.get(delayType).sample();
        }
        
        return this.fallback.sampleDelay(delayType);
    }

    @Override
    public String getDelaySource(TimeType delayType) {
        if (this.samplers.containsKey(delayType)) {
            return this.samplers.get(delayType).getDescription();
        }
        
        return this.fallback.getDelaySource(delayType);
    }

    @Override
    public DelayDistributionSampler deriveForRun(RandomGenerator randomGenerator, String runSeed) {
        // A plain HashMap is enough here because the constructor copies it into a new EnumMap.
        Map<TimeType, DistributionSampler> derivedSamplers = new HashMap<>();
        for (Map.Entry<TimeType, DistributionSampler> entry : this.samplers.entrySet()) {
            derivedSamplers.put(entry.getKey(), entry.getValue().deriveForRun(randomGenerator, runSeed));
        }
        return new DelegatingDelayDistributionSampler(derivedSamplers, this.fallback.deriveForRun(randomGenerator, runSeed));
    }

    public static Builder builder() {
        return new Builder();
    }
    
    
    public static class Builder {
        private final Map<TimeType, DistributionSampler> samplers;
        private RandomGenerator randomGenerator;
        private String runSeed;
        
        public Builder() {
            this.samplers = new EnumMap<>(TimeType.class);
            // Until forRun is called, samplers added through addUniform, addNormal and
            // addLogNormal are derived with the default generator and a null run seed.
            this.randomGenerator = RandomGeneratorFactory.getDefaut();
            this.runSeed = null;
        }
        
        public Builder forRun(RandomGenerator randomGenerator, String runSeed) {
            this.randomGenerator = randomGenerator;
            this.runSeed = runSeed;
            
            // Replacing values for keys that already exist does not change the key set, so putting
            // during this loop is allowed.
            for (TimeType delayType : this.samplers.keySet()) {
                this.samplers.put(delayType, this.samplers.get(delayType).deriveForRun(randomGenerator, runSeed));
            }
            
            return this;
        }
        
        public Builder add(TimeType delayType, DistributionSampler sampler) {
            // The sampler is stored as given and not derived, unlike the typed add methods below.
            // Adding it before forRun lets forRun derive it.
            this.samplers.put(delayType, sampler);
            return this;
        }
        
        public Builder addUniform(TimeType delayType, double from, double to) {
            this.samplers.put(delayType, new UniformDistributionSampler(from, to).deriveForRun(this.randomGenerator, this.runSeed));
            return this;
        }
        
        public Builder addNormal(TimeType delayType, double mean, double sd) {
            // The normal sampler is created with a translation of 0.
            this.samplers.put(delayType, new NormalDistributionSampler(mean, sd, 0).deriveForRun(this.randomGenerator, this.runSeed));
            return this;
        }
        
        public Builder addLogNormal(TimeType delayType, double scale, double shape, double translation) {
            this.samplers.put(delayType, new LogNormalDistributionSampler(scale, shape, translation).deriveForRun(this.randomGenerator, this.runSeed));
            return this;
        }
        
        public DelayDistributionSampler build() {
            // The constructor copies the builder's map, so adding to the builder after build does
            // not affect samplers already built.
            return new DelegatingDelayDistributionSampler(this.samplers);
        }
    }
}
