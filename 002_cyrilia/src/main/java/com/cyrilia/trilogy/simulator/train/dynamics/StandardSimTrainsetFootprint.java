/*
 * Combines a SimTrainset with its ordered segment footprints, which are pieces of parts lying on
 * path edges, to give whole-train forces at the current position. Curve and gradient resistance
 * are summed over the segments, and the gradient is averaged by length. Power supply, adhesion,
 * braking system, tunnel resistance and description all come from the first segment, the head. The
 * parts list must not be empty, because getHead reads index 0.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.List;

public class StandardSimTrainsetFootprint implements SimTrainsetFootprint {

    private final SimTrainset trainset;

    /**
     * Held as given, in train order; index 0 is treated as the head.
     */
    private final List<SimTrainsetPartFootprint> parts;

    public StandardSimTrainsetFootprint(final SimTrainset trainset, final List<SimTrainsetPartFootprint> parts) {
        this.trainset = trainset;
        this.parts = parts;
    }

    @Override
    public SimTrainset getTrainset() {
        return this.trainset;
    }

    public List<SimTrainsetPartFootprint> getParts() {
        return this.parts;
    }

    @Override
    public double getTotalResistance(final double speed) {
        // Sums rolling, head tunnel and initial resistance once each, then adds curve and gradient
        // resistance per segment. Only the head's edge contributes tunnel resistance.
        double totalResistance = 0.0;
        totalResistance += this.trainset.getRollingResistance(speed);
        totalResistance += this.getHead().getTunnelResistance(speed);
        totalResistance += this.trainset.getInitialResistance(speed);
        for (final SimTrainsetPartFootprint part : this.parts) {
            totalResistance += part.getCurveResistance() + part.getGradientResistance();
        }
        return totalResistance;
    }

    @Override
    public double getGradientResistance() {
        double gradientResistance = 0.0;
        for (final SimTrainsetPartFootprint part : this.parts) {
            gradientResistance += part.getGradientResistance();
        }

        return gradientResistance;
    }

    @Override
    public double getAverageGradient() {
        // The result is the length-weighted mean gradient. Lengths 100 and 50 at gradients 0.01
        // and -0.02 give (1 - 1) / 150 = 0, while an empty list gives 0/0, which is NaN.
        double totalAscent = 0.0;
        double totalLength = 0.0;
        for (final SimTrainsetPartFootprint part : this.parts) {
            totalAscent += part.getLength() * part.getGradient();
            totalLength += part.getLength();
        }

        return totalAscent / totalLength;
    }

    @Override
    public double getTotalTractiveEffort(final double speed, final double driverPerformance) {
        // Traction uses the power supply and adhesion of the head's edge for the whole train.
        final SimTrainsetPartFootprint head = this.getHead();
        final PowerSupply powerSupply = head.getPowerSupply();
        final double adhesionFactor = head.getAdhesionFactor();
        return this.trainset.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
    }

    @Override
    public double getMaximumTractionSpeed() {
        final SimTrainsetPartFootprint head = this.getHead();
        final PowerSupply powerSupply = head.getPowerSupply();
        return this.trainset.getMaximumTractionSpeed(powerSupply);
    }

    @Override
    public double getTotalBrakingEffort(final double speed, final double driverPerformance) {
        final SimTrainsetPartFootprint head = this.getHead();
        // The braking system is chosen from the head's edge only.
        final BrakingSystem brakingSystem = head.getBrakingSystem();
        return this.trainset.getTotalBrakingEffort(speed, driverPerformance, brakingSystem);
    }

    private SimTrainsetPartFootprint getHead() {
        // List.get throws IndexOutOfBoundsException when there are no segments.
        return this.parts.get(0);
    }

    @Override
    public String getDescription() {
        return this.getHead().getDescription();
    }

}
