/*
 * Footprint that moves forward by a length and returns the points of interest it meets. Both copy
 * methods throw unless an implementation overrides them.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

public interface MutableSimTrainFootprint extends SimTrainFootprint {
    PointsOfInterest advance(double length);

    default MutableSimTrainFootprint createTemporaryCopy() {
        throw new UnsupportedOperationException("This SimTrainFootprint is not cloneable");
    }

    default MutableSimTrainFootprint createFastCopy() {
        throw new UnsupportedOperationException("This SimTrainFootprint is not cloneable");
    }
}
