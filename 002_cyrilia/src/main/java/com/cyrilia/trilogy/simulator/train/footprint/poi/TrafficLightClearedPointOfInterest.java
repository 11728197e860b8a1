/*
 * A plain marker point, with no constraint or notification, that ties a partial distance to a
 * simulated traffic light. Its provider places it at the release distance plus the trainset length
 * past the light.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;

public class TrafficLightClearedPointOfInterest extends AbstractPartialDistancePointOfInterest {

    private final SimTrafficLight simTrafficLight;

    public TrafficLightClearedPointOfInterest(double partialDistance,
                                              SimTrafficLight simTrafficLight) {
        super(partialDistance, "Traffic light cleared");
        this.simTrafficLight = simTrafficLight;
    }

    public SimTrafficLight getTrafficLight() {
        return simTrafficLight;
    }
}
