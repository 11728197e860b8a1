/*
 * Adds a per-train entry speed to constraints that expose signal knowledge.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public interface SignalEntrySpeedAwareConstraint extends SignalKnowledgeAwareConstraint {
    double getEntrySpeed(SimTrain train);
}
