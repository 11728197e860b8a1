/*
 * A constraint that exposes signal knowledge. Its default check reports whether a given train both
 * knows the signal and has a non-null indication for it.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;

public interface SignalKnowledgeAwareConstraint extends Constraint {
    SimSignalKnowledge getSignalKnowledge();
    default boolean isInfoForTrainAvailable(SimTrain train) {
        SimSignalKnowledge sinalKnowledge = getSignalKnowledge();
        // Short-circuit order means getInfoForTrain is only consulted once the train is known to
        // have the signal.
        return sinalKnowledge.isKnownBy(train) && sinalKnowledge.getInfoForTrain(train) != null;
    }
}
