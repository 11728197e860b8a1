/*
 * Advances a simulation by one step: it picks a calculator for the driver input, builds a trainset
 * footprint from the trainset and the train footprint, computes the step constants, then the step
 * variables from them, and appends both to the previous step. Both fields are set once in the
 * constructor and shared by every call.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.StepConstants;
import com.cyrilia.trilogy.simulator.train.StepVariables;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;

public class DelegatingSimTrainStateCalculator implements StepCalculator {

	private final SimTrainsetFootprintFactory footprintFactory;
	private final DriverInputCalculatorSelector selector;

	public DelegatingSimTrainStateCalculator(
			SimTrainsetFootprintFactory footprintFactory, DriverInputCalculatorSelector selector) {
		this.footprintFactory = footprintFactory;
		this.selector = selector;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Step calculateStep(
			SimTrainFootprint trainFootprint, SimTrainset trainset,
			DriverInput driverInput, Step step, double stepTime) {
		final DriverInputStepCalculator driverInputStepCalculator = selector.getCalculatorFor(driverInput);
		final SimTrainsetFootprint trainsetFootprint = footprintFactory.create(trainset, trainFootprint);
		
		// The new step starts from the previous step's final speed, so consecutive steps join
		// without a speed jump.
		final double initialSpeed = step.getFinalSpeed();
		final StepConstants stepConstants = driverInputStepCalculator.calculateStepConstants(
				initialSpeed, trainset, trainsetFootprint, driverInput);
		// The variables take the constants just computed, so the constants must be calculated
		// first.
		final StepVariables stepVariables = driverInputStepCalculator.calculateStepVariables(
				initialSpeed, trainset, trainsetFootprint, driverInput, stepConstants, stepTime);
			
		return step.append(stepConstants, stepVariables);
	}
}
