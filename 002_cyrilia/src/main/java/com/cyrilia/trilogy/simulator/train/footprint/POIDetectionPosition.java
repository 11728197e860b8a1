/*
 * Head or tail detection point. HEAD matches only TrainPosition.HEAD, while TAIL matches every
 * other value, null included.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.cyrilia.trilogy.TrainPosition;

public enum POIDetectionPosition {
    HEAD,
    TAIL;

    public boolean matches(TrainPosition trainPosition) {
        return (this == HEAD) == (trainPosition == TrainPosition.HEAD);
    }
}
