/*
 * Verifies a driver input sequence one input at a time. Each input is made concrete from the final
 * speed of the previous step and checked by the wrapped single-input verifier on the same
 * footprint, so each input continues where the previous one ended. Checking stops at the first
 * infeasible input, and that input's reason is returned. On success, the steps of every input, in
 * order, come back as one list.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.ConstrainedDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DerivedDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInputSequence;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.ArrayList;
import java.util.List;

public class StandardDriverInputSequenceFeasibilityVerifier implements DriverInputSequenceFeasibilityVerifier {
	private final DriverInputFeasibilityVerifier inputVerifier;

	public StandardDriverInputSequenceFeasibilityVerifier(DriverInputFeasibilityVerifier inputVerifier) {
		Preconditions.checkArgument(inputVerifier != null);

		this.inputVerifier = inputVerifier;
	}

	@Override
	public DriverInputSequenceFeasibility verify(
			Step previousStep,
			MutableSimTrainFootprint simTrainFootprint,
			SimTrainset simTrainset,
			DriverInputSequence driverInputSequence) {

		Preconditions.checkArgument(previousStep != null);
		Preconditions.checkArgument(simTrainFootprint != null);
		Preconditions.checkArgument(simTrainset != null);
		Preconditions.checkArgument(driverInputSequence != null);

		List<Step> firstInputSteps = new ArrayList<Step>();
		// Steps from every input, not only the first, are appended here in simulation order.
		StepCollector strepCollector = firstInputSteps::add;

		for (DerivedDriverInput derivedInput : driverInputSequence.getInputs()) {
			// The input's constraints are fixed from the speed reached at the end of the previous
			// input.
			ConstrainedDriverInput constrainedDriverInput = derivedInput.fromSpeed(previousStep.getFinalSpeed());

			// The same footprint is passed on each pass and is advanced by the inner verifier, so
			// after a failure it is left moved and should not be reused for another attempt.
			DriverInputFeasibility driverInputFeasibility = inputVerifier.verify(
					previousStep, simTrainFootprint, simTrainset,
					constrainedDriverInput,
					strepCollector);
			if (!driverInputFeasibility.isFeasible()) {
				return new InfeasibleDriverInputSequence(driverInputFeasibility.infeasibilityReason());
			}
			// Guava's Verify throws VerifyException if no step at all has been collected, for
			// example when the first input's goal is already met at start.
			Verify.verify(!firstInputSteps.isEmpty());
			// The next input starts from this input's last step.
			previousStep = driverInputFeasibility.finalState();
		}
		
		// A sequence with no inputs reaches here with an empty list, and the constructor below
		// rejects it with IllegalArgumentException.
		return new FeasibleDriverInputSequence(firstInputSteps);
	}
	
	/**
	 * Successful outcome holding the non-empty, ordered steps of the whole sequence.
	 */
	public static class FeasibleDriverInputSequence implements DriverInputSequenceFeasibility {
		private final List<Step> steps;
		
		public FeasibleDriverInputSequence(List<Step> steps) {
			Preconditions.checkArgument(steps != null);
			Preconditions.checkArgument(!steps.isEmpty());
			
			this.steps = steps;
		}
		
		@Override
		public List<Step> steps() {
			return steps;
		}
		
		@Override
		public boolean isFeasible() {
			return true;
		}
		
		@Override
		public UnmetConstraints infeasibilityReason() {
			throw new IllegalStateException("Feasible input");
		}
		
		@Override
		public String toString() {
			return "Sequence is feasibile";
		}
	}
	
	/**
	 * Failed outcome holding the reason from the first input that could not be met.
	 */
	public static class InfeasibleDriverInputSequence implements DriverInputSequenceFeasibility {
		private final UnmetConstraints infeasibilityReason;
		
		public InfeasibleDriverInputSequence(UnmetConstraints unmetConstraints) {
			this.infeasibilityReason = unmetConstraints;
		}
		
		@Override
		public boolean isFeasible() {
			return false;
		}
		
		@Override
		public UnmetConstraints infeasibilityReason() {
			return infeasibilityReason;
		}
		
		@Override
		public List<Step> steps() {
			throw new IllegalStateException("Infeasibile input");
		}
		
		@Override
		public String toString() {
			return "Sequence is not feasibile due to: " + infeasibilityReason;
		}
	}
}
