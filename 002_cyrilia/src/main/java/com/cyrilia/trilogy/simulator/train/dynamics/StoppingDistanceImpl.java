/*
 * Estimates the distance needed to stop from the current step. It asks the feasibility verifier to
 * simulate maximum braking down to zero speed on a freshly created footprint and the current
 * trainset, discarding the intermediate steps. Both suppliers are read on each call, so the result
 * reflects state at the moment of calling.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.BrakingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.ConstrainedDriverInput;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprintFactory;

import java.util.function.Supplier;

public class StoppingDistanceImpl implements StoppingDistance {

    private final DriverInputFeasibilityVerifier inputVerifier;

    private final SimTrainFootprintFactory footprintFactory;

    private final SimTrainPerformances performances;

    private final Supplier<Step> currentStepSupplier;

    private final Supplier<SimTrainset> currentTrainsetSupplier;

    public StoppingDistanceImpl(
            final DriverInputFeasibilityVerifier inputVerifier, final SimTrainFootprintFactory footprintFactory,
            final SimTrainPerformances performances, final Supplier<Step> currentStepSupplier,
            final Supplier<SimTrainset> currentTrainsetSupplier) {
        this.inputVerifier = inputVerifier;
        this.footprintFactory = footprintFactory;
        this.performances = performances;
        this.currentStepSupplier = currentStepSupplier;
        this.currentTrainsetSupplier = currentTrainsetSupplier;
    }

    @Override
    public double calculate() {
        final Step currentStep = this.currentStepSupplier.get();

        // Exact equality: a stationary train returns 0 with no simulation, while any nonzero
        // speed, however small, is simulated.
        if (currentStep.getSpeed() == 0.0) {
            return 0.0;
        }

        // The target is speed 0 under maximum braking to a halt, and the void collector keeps the
        // simulated steps from being recorded.
        final DriverInputFeasibility brakingFeasibility = this.inputVerifier.verify(currentStep,
                this.footprintFactory.create(), this.currentTrainsetSupplier.get(),
                ConstrainedDriverInput.speed(0.0, BrakingDriverInput.brakeMax().toHalt()), StepCollector.VOID_STEP_COLLECTOR);

        if (brakingFeasibility.isFeasible()) {
            // The distance covered by the simulated braking run.
            return brakingFeasibility.finalState().getPartialFinalDistance();
        } else {
            // NaN signals that stopping is not feasible; callers must test with Double.isNaN,
            // since every comparison with NaN is false.
            return Double.NaN;
        }
    }

}
