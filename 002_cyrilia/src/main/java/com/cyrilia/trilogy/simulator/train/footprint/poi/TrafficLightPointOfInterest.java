/*
 * A constraint and trigger at a traffic light itself. It is met only when the train's predicted
 * speed here stays within the light's proceed speed and the aspect predicted for the arrival time
 * is not red. Notifying it tells the light that the train crossed it at the given time.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.TrafficLight;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimTrafficLight;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;

public class TrafficLightPointOfInterest
        extends AbstractPartialDistancePointOfInterest
        implements Constraint, NotifiablePointOfInterest {

    private final SimTrafficLight simTrafficLight;

    public TrafficLightPointOfInterest(double partialDistance,
                                       SimTrafficLight simTrafficLight) {
        super(partialDistance, simTrafficLight.toString());
        this.simTrafficLight = simTrafficLight;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        SimTrain train = state.getTrain();
        double speedAtPOI = state.getSpeedAtDistance(partialDistance);
        double absoluteTimeAtPoi = state.getAbsoluteTimeAtDistance(partialDistance);
        double proceedSpeed = simTrafficLight.getProceedSpeed();;

        // Speed is checked first, so the aspect lookups are skipped when the train is already too
        // fast.
        if (speedAtPOI > proceedSpeed)
            return false;

        TrafficLight.TrafficLightAspect simTrafficLightCurrentAspect =
                simTrafficLight.getAspect();
        // The decision uses the aspect at the predicted arrival time, not the current aspect. For
        // example, a light that is red now but not red at arrival meets the constraint.
        TrafficLight.TrafficLightAspect futureAspect =
                simTrafficLight.getAspectAtTime(absoluteTimeAtPoi);

        return futureAspect != TrafficLight.TrafficLightAspect.RED;
    }

    public double getProceedSpeed() {
        return simTrafficLight.getProceedSpeed();
    }

    public SimTrafficLight getTrafficLight() {
        return simTrafficLight;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        simTrafficLight.onTrafficLightCrossed(simTrain, time);
    }

}
