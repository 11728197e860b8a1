/*
 * A train path entry that also keeps a distribution specification for each time type. It carries
 * them through every copy constructor and clone. Copying from a plain MacroTrainPathEntry starts
 * with no specifications. Copying from another distributions-aware entry or from a builder copies
 * the map entries. readResolve replaces a null map with an empty one.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryBuilder;
import com.cyrilia.trilogy.macro.train.TimeType;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DistributionsAwareMacroTrainPathEntry extends MacroTrainPathEntry {

    /**
     * A TreeMap keeps its keys in the TimeType enum's natural order.
     */
    protected Map<TimeType, DistributionSpecification> delayDistributions = new TreeMap<>();

    public DistributionsAwareMacroTrainPathEntry(MacroTrainPathEntry copyFrom) {
        super(copyFrom);
    }

    public DistributionsAwareMacroTrainPathEntry(DistributionsAwareMacroTrainPathEntry copyFrom) {
        super(copyFrom);
        // The null check covers a source whose map is null, which readResolve would otherwise have
        // replaced.
        if (copyFrom.delayDistributions != null && !copyFrom.delayDistributions.isEmpty()) {
            this.delayDistributions.putAll(copyFrom.delayDistributions);
        }
    }

    @Override
    protected DistributionsAwareMacroTrainPathEntry cloneEntry() {
        return new DistributionsAwareMacroTrainPathEntry(this);
    }

    @Override
    protected DistributionsAwareMacroTrainPathEntry cloneEntry(MacroTrainPathEntryBuilder builder) {
        // Rebuilding from a builder keeps this entry's distributions. The new entry gets its own
        // copy of the map.
        return new DistributionsAwareMacroTrainPathEntry(builder, this.delayDistributions);
    }

    protected DistributionsAwareMacroTrainPathEntry(MacroTrainPathEntryBuilder copyFrom, Map<TimeType, DistributionSpecification> delayDistributions) {
        super(copyFrom);
        this.delayDistributions.putAll(delayDistributions);
    }

    protected DistributionsAwareMacroTrainPathEntry(DistributionsAwareMacroTrainPathEntryBuilder copyFrom) {
        super(copyFrom);
        this.delayDistributions.putAll(copyFrom.delayDistributions);
    }

    /**
     * This method and getRawDistributionSpecification below have the same body, and both return
     * null for a type without a specification.
     */
    public DistributionSpecification getDistributionSpecification(TimeType delayType) {
        if (this.delayDistributions == null) {
            return null;
        }

        return this.delayDistributions.get(delayType);
    }
    
    public DistributionSpecification getRawDistributionSpecification(TimeType type) {
        if (this.delayDistributions == null) {
            return null;
        }

        return this.delayDistributions.get(type);
    }

    @Deprecated
    public DistributionsAwareMacroTrainPathEntry addDistribution(TimeType delayType, DistributionSpecification distributionSpecification) {
        // Changes this entry in place and returns it for chaining, unlike the clone methods.
        this.delayDistributions.put(delayType, distributionSpecification);
        return this;
    }

    @Override
    public Object readResolve() {
        if (this.delayDistributions == null) {
            // The replacement is a HashMap rather than a TreeMap, so its iteration order no longer
            // follows TimeType order.
            this.delayDistributions = new HashMap<>();
        }
        return super.readResolve();
    }
}
