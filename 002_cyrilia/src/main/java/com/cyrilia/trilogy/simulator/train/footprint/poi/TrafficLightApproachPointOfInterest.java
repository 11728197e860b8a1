/*
 * A constraint placed ahead of a traffic light. It holds while the train's predicted speed at this
 * point does not exceed the light's proceed speed. Notification does nothing.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;

public class TrafficLightApproachPointOfInterest extends AbstractPartialDistancePointOfInterest
        implements Constraint, NotifiablePointOfInterest {

    private final SimTrafficLight simTrafficLight;

    public TrafficLightApproachPointOfInterest(double partialDistance,
                                               SimTrafficLight simTrafficLight) {
        super(partialDistance, "Traffic light approach point: " + simTrafficLight.toString());
        this.simTrafficLight = simTrafficLight;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        // Speed is read at this point's own partial distance. For example, with a proceed speed of
        // 10, a predicted speed of 12 leaves the constraint unmet, while exactly 10 meets it.
        double speedAtPOI = state.getSpeedAtDistance(partialDistance);
        double proceedSpeed = simTrafficLight.getProceedSpeed();

        return speedAtPOI <= proceedSpeed;
    }

    public double getProceedSpeed() {
        return simTrafficLight.getProceedSpeed();
    }

    public SimTrafficLight getTrafficLight() {
        return simTrafficLight;
    }

    @Override
    public void notify(double time, Step step, SimTrain simTrain) {
    }

}
