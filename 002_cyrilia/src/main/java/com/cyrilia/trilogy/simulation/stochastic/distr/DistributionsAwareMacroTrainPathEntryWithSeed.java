/*
 * A path entry that adds a seed to the inherited delay distributions and wraps each non-null
 * distribution lookup in a seeded specification tied to the train, day and time type. Cloning
 * keeps the seed. Cloning from a builder takes the builder's other fields but keeps this entry's
 * seed and distributions.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.Map;

public class DistributionsAwareMacroTrainPathEntryWithSeed extends DistributionsAwareMacroTrainPathEntry {
    protected final String seed;

    public DistributionsAwareMacroTrainPathEntryWithSeed(DistributionsAwareMacroTrainPathEntry copyFrom, String seed) {
        super(copyFrom);
        this.seed = seed;
    }

    public DistributionsAwareMacroTrainPathEntryWithSeed(DistributionsAwareMacroTrainPathEntryWithSeed copyFrom) {
        super(copyFrom);
        this.seed = copyFrom.seed;
    }

    public DistributionsAwareMacroTrainPathEntryWithSeed(MacroTrainPathEntryBuilder copyFrom,
                                                         String seed, Map<TimeType, DistributionSpecification> delayDistributions) {
        super(copyFrom, delayDistributions);
        this.seed = seed;
    }

    public DistributionsAwareMacroTrainPathEntryWithSeed(DistributionsAwareMacroTrainPathEntryBuilder copyFrom) {
        super(copyFrom);
        this.seed = copyFrom.seed;
    }

    public String getSeed() {
        return seed;
    }

    @Override
    public Object readResolve() {
        return super.readResolve();
    }

    @Override
    protected DistributionsAwareMacroTrainPathEntryWithSeed cloneEntry() {
        return new DistributionsAwareMacroTrainPathEntryWithSeed(this);
    }

    @Override
    protected DistributionsAwareMacroTrainPathEntryWithSeed cloneEntry(MacroTrainPathEntryBuilder copyFrom) {
        return new DistributionsAwareMacroTrainPathEntryWithSeed(copyFrom, this.seed, this.delayDistributions);
    }

    @Override
    public DistributionSpecification getDistributionSpecification(TimeType type) {
        DistributionSpecification distributionSpecification = super.getDistributionSpecification(type);
        // When no distribution is configured for this time type, null is returned as is rather
        // than wrapped.
        if (distributionSpecification == null)
            return null;

        // A null or empty seed, including the builder's auto-seed case, falls back to a seed built
        // from train number, this entry's index, the train's day index and the time type. An
        // explicit seed replaces train number and index but still varies with day index and type.
        if (Strings.isNullOrEmpty(this.seed)) {
            return new DistributionSpecificationWithSeed(distributionSpecification, getMacroTrain().getTrainNumber(),
                    getIndex(), getMacroTrain().getDayIndex(), type);
        } else {
            return new DistributionSpecificationWithSeed(distributionSpecification, this.seed,
                    getMacroTrain().getDayIndex(), type);
        }
    }
}
