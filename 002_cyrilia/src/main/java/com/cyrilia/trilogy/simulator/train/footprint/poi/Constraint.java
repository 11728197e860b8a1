/*
 * Marks a point of interest that can tell whether a given train state satisfies it.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

public interface Constraint extends PointOfInterest {
    boolean isMet(SimTrainStateQuery state);
}
