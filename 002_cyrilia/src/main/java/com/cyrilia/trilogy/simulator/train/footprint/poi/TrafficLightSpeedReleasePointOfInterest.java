/*
 * A marker point with no constraint or notification that links a partial distance to a simulated
 * traffic light. Its provider places it at the light's release distance, adding the trainset
 * length unless release happens at the train head.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;

public class TrafficLightSpeedReleasePointOfInterest extends AbstractPartialDistancePointOfInterest {

    private final SimTrafficLight simTrafficLight;

    public TrafficLightSpeedReleasePointOfInterest(double partialDistance,
                                                   SimTrafficLight simTrafficLight) {
        super(partialDistance, "Traffic light speed release");
        this.simTrafficLight = simTrafficLight;
    }

    public SimTrafficLight getTrafficLight() {
        return simTrafficLight;
    }
}
