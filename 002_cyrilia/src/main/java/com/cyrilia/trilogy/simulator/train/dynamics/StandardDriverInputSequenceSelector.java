/*
 * Picks the first candidate driver input sequence, in list order, that can be shown feasible. When
 * a candidate fails, its fallbacks are tried until one passes or none is left. Each attempt gets a
 * fresh footprint from the factory and a fresh initial step, because verification advances the
 * footprint it is given. A TrainDynamicsException during a candidate is logged and recorded, and
 * selection moves on; the recorded errors, along with the reason the last rejected candidate
 * failed, travel with the result. If no candidate succeeds, an exception is thrown whose type
 * depends on whether any candidate was rejected as infeasible or all of them raised errors.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.simulator.train.SimTrainState;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.DriverInputSequence;
import com.cyrilia.trilogy.simulator.train.driver.DriverInputSequenceSelector;
import com.cyrilia.trilogy.simulator.train.driver.SelectedDriverInputSequence;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprintFactory;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardDriverInputSequenceSelector implements DriverInputSequenceSelector {
	private final Logger logger = LoggerFactory.getLogger(StandardDriverInputSequenceSelector.class);
	private final DriverInputSequenceFeasibilityVerifier sequenceFeasibilityVerifier;

	public StandardDriverInputSequenceSelector(DriverInputSequenceFeasibilityVerifier sequenceFeasibilityVerifier) {
		Preconditions.checkArgument(sequenceFeasibilityVerifier != null);

		this.sequenceFeasibilityVerifier = sequenceFeasibilityVerifier;
	}

	@Override
	public SelectedDriverInputSequence selectBestSequence(
			SimTrainState initialState,
			SimTrainFootprintFactory footprintFactory,
			SimTrainset trainset,
			List<DriverInputSequence> driverInputSequences) {

		Preconditions.checkArgument(footprintFactory != null);
		Preconditions.checkArgument(trainset != null);
		Preconditions.checkArgument(driverInputSequences != null);
		Preconditions.checkArgument(!driverInputSequences.isEmpty());
		Preconditions.checkArgument(initialState != null);

		// Set when a candidate has run out of fallbacks; it later explains why an earlier
		// candidate was not chosen, and it is null if none was rejected that way.
		UnmetConstraints previousSequenceInfeasibilityReason = null;
		DriverInputSequence previousSequence = null;
		// Shared by all candidates and handed to the result even when the chosen sequence itself
		// caused no error.
		List<TrainDynamicsException> errors = new ArrayList<>();

		// The label lets the fallback loop below skip straight to the next candidate.
		l1: for (DriverInputSequence driverInputSequence : driverInputSequences) {
			Step step = Step.initial(initialState);
			MutableSimTrainFootprint trainFootprint = footprintFactory.create();

			try {
				DriverInputSequenceFeasibility sequenceFeasibility;
				// Re-verifies after each swap to a fallback and ends only once a verification
				// reports the sequence feasible.
				for (sequenceFeasibility = sequenceFeasibilityVerifier.verify(step, trainFootprint, trainset, driverInputSequence);
						!sequenceFeasibility.isFeasible();
						sequenceFeasibility = sequenceFeasibilityVerifier.verify(step, trainFootprint, trainset, driverInputSequence))
				{
					// The fallback is chosen from the failure reason, so different unmet
					// constraints may lead to different fallbacks.
					DriverInputSequence fallbackSequence = driverInputSequence.getFallback(sequenceFeasibility.infeasibilityReason());
					if (fallbackSequence != null) {
						driverInputSequence = fallbackSequence;
						// A new footprint and initial step are needed because the failed
						// verification has already advanced the old footprint.
						trainFootprint = footprintFactory.create();
						step = Step.initial(initialState);
					}
					else {
						previousSequenceInfeasibilityReason = sequenceFeasibility.infeasibilityReason();
						previousSequence = driverInputSequence;
						// The candidate is abandoned, and the next one starts over from the
						// initial state.
						continue l1;
					}
				}

				// Returns the sequence actually verified, which may be a fallback and not the
				// listed candidate.
				return new BestSequence(
						driverInputSequence,
						sequenceFeasibility.steps(),
						previousSequenceInfeasibilityReason,
						errors);
			}
			catch (TrainDynamicsException ex) {
				logger.debug(String.format("Error calculating Driver Input Sequence %s for train %s: %s",
						driverInputSequence, initialState.getTrain(), ex.getMessage()));
				errors.add(ex);
			}
		}

		// With no recorded infeasibility reason, the failures came from caught dynamics errors and
		// a TrainException is raised; otherwise the message names the last rejected sequence.
		if (previousSequenceInfeasibilityReason == null) {
			throw new TrainException(initialState.getTrain(), "Error calculating any Driver Input Sequence");
		}
		throw new IllegalArgumentException(
				"None of the sequences is feasible, train " + initialState.getTrain() + ", last sequence " + previousSequence +
						" not feasible because: " + previousSequenceInfeasibilityReason);
	}

	/**
	 * Result of a successful selection; the reason and the errors explain why an earlier candidate
	 * lost out.
	 */
	private static class BestSequence implements SelectedDriverInputSequence {
		private final DriverInputSequence bestFeasibleSequence;
		private final List<Step> bestFeasibleSequenceSteps;
		private final UnmetConstraints previousSequenceInfeasibilityReason;
		private final List<TrainDynamicsException> errors;

		public BestSequence(
				DriverInputSequence bestFeasibleSequence,
				List<Step> bestFeasibleSequenceSteps,
				UnmetConstraints previousSequenceInfeasibilityReason,
				List<TrainDynamicsException> errors)
		{
			Preconditions.checkArgument(bestFeasibleSequence != null);
			Preconditions.checkArgument(bestFeasibleSequenceSteps != null);
			Preconditions.checkArgument(!bestFeasibleSequenceSteps.isEmpty());

			this.bestFeasibleSequence = bestFeasibleSequence;
			this.bestFeasibleSequenceSteps = bestFeasibleSequenceSteps;
			this.previousSequenceInfeasibilityReason = previousSequenceInfeasibilityReason;
			this.errors = errors;
		}

		@Override
		public DriverInputSequence feasibleSequence() {
			return bestFeasibleSequence;
		}

		@Override
		public List<Step> feasibleSequenceSteps() {
			return bestFeasibleSequenceSteps;
		}

		@Override
		public UnmetConstraints previousSequenceInfeasibilityReason() {
			return previousSequenceInfeasibilityReason;
		}

		@Override
		public List<TrainDynamicsException> getErrors() {
			return errors;
		}

		/**
		 * Only the infeasibility reason is snapshotted; the sequence, the step list and the errors
		 * list are shared with this object.
		 */
		@Override
		public SelectedDriverInputSequence takeSnapshot() {
			return new BestSequence(
					bestFeasibleSequence,
					bestFeasibleSequenceSteps,
					previousSequenceInfeasibilityReason == null ? null : previousSequenceInfeasibilityReason.takeSnapshot(),
					errors);
		}

		/**
		 * A reason takes precedence over errors when both exist; errors are joined one per
		 * indented line, so "a" and "b" give "Best sequence: X due to \n    a\n    b".
		 */
		@Override
		public String toString() {
			if ((previousSequenceInfeasibilityReason == null) && ((errors == null) || errors.isEmpty())) {
				return "Best sequence: " + bestFeasibleSequence;
			}
			if (previousSequenceInfeasibilityReason != null) {
				return "Best sequence: " + bestFeasibleSequence + " due to " + previousSequenceInfeasibilityReason.toString();
			}
			if ((errors != null) && !errors.isEmpty()) {
				return "Best sequence: " + bestFeasibleSequence + " due to " + errors.stream()
						.map(Throwable::getMessage)
						.collect(Collectors.joining("\n    ", "\n    ", ""));
			}
			return "Best sequence: " + bestFeasibleSequence + " due to unknown error";
		}
	}
}
