/*
 * Checks one constrained driver input by simulating it in fixed-length time steps on a fast copy
 * of the footprint. Stepping stops when the input's goal is met or when a point passed along the
 * way reports an unmet constraint. The real footprint is then advanced once by the total distance,
 * and its points of interest are checked against the last step's state. The caller's collector
 * receives each step as it is produced, and the outcome is wrapped as feasible, holding the final
 * step, or infeasible, holding the unmet constraints.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.ConstrainedDriverInput;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardDriverInputFeasibilityVerifier implements DriverInputFeasibilityVerifier {
	private final Logger logger = LoggerFactory.getLogger(StandardDriverInputFeasibilityVerifier.class);
	private final StepCalculator stepCalculator;
	/**
	 * Time length requested for every simulated step; the constructor requires it to be positive.
	 */
	private final double verifierStepTime;

	public StandardDriverInputFeasibilityVerifier(
			StepCalculator stepCalculator,
			double verifierStepTime) {

		Preconditions.checkArgument(stepCalculator != null);
		Preconditions.checkArgument(verifierStepTime > 0.0);

		this.stepCalculator = stepCalculator;
		this.verifierStepTime = verifierStepTime;
	}

	@Override
	public DriverInputFeasibility verify(Step step, MutableSimTrainFootprint simTrainFootprint, SimTrainset simTrainset,
			ConstrainedDriverInput constrainedDriverInput,
			StepCollector stepCollector) {
		Preconditions.checkArgument(step != null);
		Preconditions.checkArgument(simTrainFootprint != null);
		Preconditions.checkArgument(simTrainset != null);
		Preconditions.checkArgument(constrainedDriverInput != null);
		Preconditions.checkArgument(stepCollector != null);

		double elapsedTime = 0.0;
		double distanceTraveled = 0.0;

		step = Step.initial(step);
		// Stepping advances only this copy, so the caller's footprint moves just once, after the
		// loop, by the summed distance.
		MutableSimTrainFootprint fastSimTrainFootprint = simTrainFootprint.createFastCopy();
		// If the goal already holds at zero time and distance, no step is taken, the real
		// footprint advances by 0 and the returned step is the initial one.
		while (!constrainedDriverInput.isMet(elapsedTime, distanceTraveled, step.getFinalSpeed())) {
			step = stepCalculator.calculateStep(fastSimTrainFootprint, simTrainset, constrainedDriverInput.getInput(), step, verifierStepTime);

			double actualStepTime = step.getStepTime();
			// An exact comparison, so a step even slightly shorter than requested aborts the whole
			// check.
			if (actualStepTime != verifierStepTime) {
				// the calculator could not cover the whole requested step time
				throw new IllegalStateException("Incomplete step");
			}
			// Steps are collected before constraints are checked, so an input later found
			// infeasible has already passed its steps to the collector.
			stepCollector.collect(step);
			elapsedTime += actualStepTime;
			distanceTraveled += step.getStepDistance();

			PointsOfInterest pois = fastSimTrainFootprint.advance(step.getStepDistance());
			// The in-loop check passes no train state, and breaking keeps the violating step's
			// distance in the total, so the real check below sees the same points.
			UnmetConstraints unmetConstraints = pois.getUnmetConstraints(null);
			if (unmetConstraints.hasUnmetConstraints()) {
				break;
			}
		}

		// The caller's footprint is advanced whatever the outcome, including when the input proves
		// infeasible.
		PointsOfInterest pois = simTrainFootprint.advance(distanceTraveled);
		SimTrainStateQuery stateQuery = step;
		if (constrainedDriverInput.getInput().isMaximumPerformances()) {
			// constraints are checked against maximum performances when the input asks for them
			stateQuery = new SimTrainStateQuery.Adapter(stateQuery) {
				@Override
				public SimTrainPerformances getPerformances() {
					return SimTrainPerformances.max();
				}
			};
		}
		// Here the points are checked against the last step, or against maximum performances as
		// set up above.
		UnmetConstraints unmetConstraints = pois.getUnmetConstraints(stateQuery);
		if (unmetConstraints.hasUnmetConstraints()) {
			return new InfeasibleDriverInput(unmetConstraints);
		}
		return new FeasibleDriverInput(step);
	}

	/**
	 * Result of a successful check; the last simulated step is the state from which the next input
	 * continues.
	 */
	public static class FeasibleDriverInput implements DriverInputFeasibility {
		private final Step finalStep;

		public FeasibleDriverInput(Step finalStep) {
			this.finalStep = finalStep;
		}

		@Override
		public boolean isFeasible() {
			return true;
		}

		@Override
		public UnmetConstraints infeasibilityReason() {
			// No reason exists for a feasible input, so callers must test isFeasible first.
			throw new IllegalStateException("Feasible input");
		}

		@Override
		public Step finalState() {
			return finalStep;
		}
	}

	/**
	 * Result of a failed check; it carries the constraints that failed and no final state.
	 */
	public static class InfeasibleDriverInput implements DriverInputFeasibility {
		private final UnmetConstraints infeasibilityReason;

		public InfeasibleDriverInput(UnmetConstraints infeasibilityReason) {
			this.infeasibilityReason = infeasibilityReason;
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
		public Step finalState() {
			throw new IllegalStateException("Infeasible input");
		}
	}
}
