/*
 * Computes the next simulation Step from the previous one over a time step, given the footprint,
 * trainset and driver input.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;

public interface StepCalculator {

    Step calculateStep(SimTrainFootprint trainFootprint, SimTrainset trainset, DriverInput driverInput,
            Step previousStep, double timeStep);

}
