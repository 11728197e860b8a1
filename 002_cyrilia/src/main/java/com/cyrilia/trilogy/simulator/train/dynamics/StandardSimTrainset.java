/*
 * Adapts a rolling-stock Trainset to the simulator's SimTrainset view. The constructor wraps each
 * part once, in order, as a StandardSimTrainsetPart, and most getters then pass straight through
 * to the wrapped trainset. Braking effort is derived from the trainset's deceleration, weight and
 * rotating mass coefficient. The braking distance estimate also accounts for gradient resistance,
 * takes the larger of that result and the trainset's own estimate, and returns infinity when the
 * net acceleration does not slow the train.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardSimTrainset implements SimTrainset {

    private final Trainset trainset;

    /**
     * Built once in the constructor in the same order as the trainset's parts, and returned as is,
     * not copied, by getParts.
     */
    private final List<SimTrainsetPart> parts;

    public StandardSimTrainset(final Trainset trainset) {
        this.trainset = trainset;

        final List<TrainsetPart> trainsetParts = trainset.getParts();
        // Presized to the part count, since exactly one wrapper is added per part.
        this.parts = new ArrayList<>(trainsetParts.size());
        for (final TrainsetPart part : trainsetParts) {
            this.parts.add(new StandardSimTrainsetPart(part));
        }
    }

    @Override
    public String getName() {
        return this.trainset.getName();
    }

    @Override
    public Iterable<SimTrainsetPart> getParts() {
        return this.parts;
    }

    @Override
    public SpeedType getSpeedType() {
        return this.trainset.getSpeedType();
    }

    @Override
    public double getWeight() {
        return this.trainset.getWeight();
    }

    @Override
    public double getLength() {
        return this.trainset.getLength();
    }

    @Override
    public double getMaximumSpeed() {
        return this.trainset.getMaximumSpeed();
    }

    @Override
    public double getMaximumTractionSpeed(final PowerSupply powerSupply) {
        return this.trainset.getMaximumTractionSpeed(powerSupply);
    }

    @Override
    public double getAcceleration(final double totalForce) {
        return this.trainset.getAcceleration(totalForce);
    }

    @Override
    public double getInitialResistance(final double speed) {
        return this.trainset.getInitialResistance(speed);
    }

    @Override
    public Collection<PowerSupply> getSupportedPowerSupplies() {
        return this.trainset.getSupportedPowerSupplies();
    }

    @Override
    public double getTotalPower(final PowerSupply powerSupply) {
        return this.trainset.getTotalPower(powerSupply);
    }

    @Override
    public double getTotalTractiveEffort(final double speed, final double driverPerformance, final double adhesionFactor,
            final PowerSupply powerSupply) {
        return this.trainset.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
    }

    @Override
    public double getTotalBrakingEffort(final double speed, final double driverPerformance, final BrakingSystem brakingSystem) {
        // Turns deceleration into a force by multiplying by weight and the rotating mass
        // coefficient, for example 0.5 × 400000 × 1.05 = 210000.
        return this.trainset.getDeceleration(speed, driverPerformance, brakingSystem) * this.trainset.getWeight() * this.trainset.getRotatingMassCoefficient();
    }

    @Override
    public double getEstimatedBrakingDistance(final double speed, final double driverPerformance, final double gradient, final BrakingSystem brakingSystem) {
        // The trainset's own estimate acts as a lower bound on the value returned below.
        final double oldBrakingDistance = this.trainset.getEstimatedBrakingDistance(speed, driverPerformance, gradient, brakingSystem);

        // Computed the same way as in getTotalBrakingEffort, so the two methods must be kept in
        // step.
        final double totalBrakingEffort = this.trainset.getDeceleration(speed, driverPerformance, brakingSystem) * this.trainset.getWeight()
                * this.trainset.getRotatingMassCoefficient();

        // getWeight delegates to the trainset, so this is the whole train's weight on a single
        // gradient.
        final double gradientResistance = this.trainset.getGradientResistance(this.getWeight(), gradient);

        final double force = totalBrakingEffort - gradientResistance;

        final double acceleration = this.trainset.getAcceleration(force);

        // A zero or positive acceleration means the train never stops, hence the infinite
        // distance. Otherwise, from 0 = u² + 2as, the distance is -u²/(2a): at speed 20 with
        // acceleration -0.5 this gives 400, unless the trainset's estimate is larger.
        if (acceleration >= 0.0) {
            return Double.POSITIVE_INFINITY;
        }

        // v² = u² + 2as
        // 0 = u² + 2*acceleration*s'
        return Math.max(oldBrakingDistance, -0.5 * speed * speed / acceleration);
    }

    @Override
    public double getRollingResistance(final double speed) {
        // Delegates to the trainset's total rolling resistance, not a per-part value.
        return this.trainset.getTotalRollingResistance(speed);
    }

    @Override
    public double getCurveResistance(final double weight, final double radius) {
        return this.trainset.getCurveResistance(weight, radius);
    }

    @Override
    public SuppliedCapabilities getCapabilities() {
        return this.trainset.getCapabilities();
    }

}
