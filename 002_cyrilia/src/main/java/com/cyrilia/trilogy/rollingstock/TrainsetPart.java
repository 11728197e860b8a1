/*
 * Declares what the train model needs from each piece of a trainset: resistance, weights, length,
 * and power and tractive effort per power supply. It also offers optional overrides of length,
 * weight and net weight fraction. calculateWeight scales a part's load between its tare and gross
 * weight.
 */
package com.cyrilia.trilogy.rollingstock;

import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.List;

public interface TrainsetPart extends ValidableTrait {

    public double getRollingResistance(double speed);

    /**
     * Zero by default; only parts that add resistance at the tail of the train return more.
     */
    public default double getTailRollingResistance(double speed) {
        return 0.0;
    }

    public double getWeight();

    public double getGrossWeight();

    public double getTareWeight();

    public double getLength();

    public double getRotatingMassCoefficient();

    public double getPower(PowerSupply powerSupply);

    public double getTractiveEffort(double speed, double throttle, PowerSupply powerSupply);

    public double getTractiveEffort(double speed, double throttle, double gradient, PowerSupply powerSupply);

    public double getMaximumTractionSpeed(PowerSupply powerSupply);

    public List<PowerSupply> getSupportedPowerSupplies();

    public boolean isFreight();

    public default boolean isTrailer() {
        return false;
    }

    public default boolean isTrailerOverridable() {
        return false;
    }

    /**
     * Parts that keep these defaults refuse length and weight overrides with
     * UnsupportedOperationException, and isTrailerOverridable stays false for them.
     */
    public default TrainsetPart overrideLength(double trailingLengthOverride) {
        throw new UnsupportedOperationException("Trainset part not overridable");
    }

    public default TrainsetPart overrideWeight(double trailingWeightOverride) {
        throw new UnsupportedOperationException("Trainset part not overridable");
    }

    /**
     * True only when the part has a load to scale, that is, when its gross and tare weights
     * differ.
     */
    public default boolean isNetWeightOverridable() {
        return getGrossWeight() != getTareWeight();
    }

    public default TrainsetPart overrideNetWeightFraction(double netWeightFractionOverride) {
        // The default ignores the fraction and returns the same part.
        return this;
    }

    /**
     * The net load is gross minus tare, scaled by the fraction. Example: gross 80, tare 20 and
     * fraction 0.5 give 20 + 60 × 0.5 = 50; a fraction of 0 gives the tare weight and 1 gives the
     * gross weight.
     */
    static double calculateWeight(TrainsetPart trainsetPart, double netWeightFraction) {
        double gross = trainsetPart.getGrossWeight();
        double tare = trainsetPart.getTareWeight();
        double net = gross - tare;
        return tare + (net * netWeightFraction);
    }
}
