/*
 * Builds macro train path entries that carry delay distributions per time type and, optionally, a
 * seed. builderFor chooses a private constructor from the entry's runtime type, so an existing
 * entry's distributions and seed state are carried into the builder. The fluent methods then edit
 * that state, and build uses the withSeed flag to choose between the seeded and the unseeded entry
 * class.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.Map;
import java.util.TreeMap;

public class DistributionsAwareMacroTrainPathEntryBuilder extends MacroTrainPathEntryBuilder {
    /**
     * Sorted by TimeType through the TreeMap's natural ordering, which rejects a null key; adding
     * a type that is already present replaces its specification.
     */
    protected final Map<TimeType, DistributionSpecification> delayDistributions = new TreeMap<>();
    /**
     * Chooses which entry class build produces; seed can still be null while this is true, which
     * is the auto-seed case.
     */
    protected boolean withSeed = false;
    protected String seed = null;

    public static DistributionsAwareMacroTrainPathEntryBuilder builderFor(MacroTrainPathEntry entry) {
        // The seeded type is tested first because it extends
        // DistributionsAwareMacroTrainPathEntry; reversing the checks would send seeded entries to
        // the unseeded constructor and drop their seed.
        if (entry instanceof DistributionsAwareMacroTrainPathEntryWithSeed) {
            return new DistributionsAwareMacroTrainPathEntryBuilder((DistributionsAwareMacroTrainPathEntryWithSeed) entry);
        } else if (entry instanceof DistributionsAwareMacroTrainPathEntry) {
            return new DistributionsAwareMacroTrainPathEntryBuilder((DistributionsAwareMacroTrainPathEntry) entry);
        } else {
            // A plain entry starts with no distributions and no seed.
            return new DistributionsAwareMacroTrainPathEntryBuilder(entry);
        }
    }

    private DistributionsAwareMacroTrainPathEntryBuilder(MacroTrainPathEntry copyFrom) {
        super(copyFrom);
    }

    private DistributionsAwareMacroTrainPathEntryBuilder(DistributionsAwareMacroTrainPathEntry copyFrom) {
        super(copyFrom);
        this.delayDistributions.putAll(copyFrom.delayDistributions);
    }

    private DistributionsAwareMacroTrainPathEntryBuilder(DistributionsAwareMacroTrainPathEntryWithSeed copyFrom) {
        super(copyFrom);
        this.delayDistributions.putAll(copyFrom.delayDistributions);
        this.withSeed = true;
        this.seed = copyFrom.seed;
    }

    public DistributionsAwareMacroTrainPathEntryBuilder addDistribution(TimeType delayType, DistributionSpecification name) {
        this.delayDistributions.put(delayType, name);
        return this;
    }

    public DistributionsAwareMacroTrainPathEntryBuilder removeDistribution(TimeType delayType) {
        this.delayDistributions.remove(delayType);
        return this;
    }

    public MacroTrainPathEntryBuilder removeDistributions() {
        this.delayDistributions.clear();
        return this;
    }

    public DistributionsAwareMacroTrainPathEntryBuilder withoutSeed() {
        this.seed = null;
        this.withSeed = false;
        return this;
    }

    public DistributionsAwareMacroTrainPathEntryBuilder withAutoSeed() {
        // Leaves seed null but keeps withSeed true, so build yields a seeded entry that later
        // derives its seed from train number, entry index, day index and time type.
        this.seed = null;
        this.withSeed = true;
        return this;
    }

    public DistributionsAwareMacroTrainPathEntryBuilder withSeed(String seed) {
        // A null or empty seed fails with IllegalArgumentException; withAutoSeed is the way to get
        // a derived seed.
        Preconditions.checkArgument(seed != null && !seed.isEmpty(), "Seed cannot be empty");
        this.seed = seed;
        this.withSeed = true;
        return this;
    }

    @Override
    public MacroTrainPathEntry build() {
        if (this.withSeed) {
            return new DistributionsAwareMacroTrainPathEntryWithSeed(this, this.seed, delayDistributions);
        }

        return new DistributionsAwareMacroTrainPathEntry(this, delayDistributions);
    }
}
