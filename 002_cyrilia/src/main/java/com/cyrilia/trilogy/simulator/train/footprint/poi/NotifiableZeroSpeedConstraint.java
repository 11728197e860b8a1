/*
 * A constraint that is also told, through notifyStop, when the train stops.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public interface NotifiableZeroSpeedConstraint extends Constraint {

    void notifyStop(double time, Step currentStep, SimTrain simTrain);
}
