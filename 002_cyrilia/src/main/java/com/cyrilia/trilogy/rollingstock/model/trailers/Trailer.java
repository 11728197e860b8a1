/*
 * Supplies the traction side of TrainsetPart for unpowered parts: no power, no tractive effort
 * under either overload, no supported power supplies and an unbounded maximum traction speed.
 * Subclasses add weight, length and resistance.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.util.Collections;
import java.util.List;

public abstract class Trailer implements TrainsetPart {

    @SuppressWarnings("unchecked")
    private static final List<PowerSupply> EMPTY_POWER_SYSTEMS_LIST = Collections.EMPTY_LIST;

    public Trailer() {
    }

    @Override
    public double getPower(PowerSupply powerSupply) {
        return 0.0;
    }

    @Override
    public double getTractiveEffort(double speed, double adhesionPercentage, PowerSupply powerSupply) {
        return 0;
    }

    @Override
    public double getTractiveEffort(double speed, double driverPerformance, double adhesionPercentage, PowerSupply powerSupply) {
        return 0;
    }

    @Override
    public double getMaximumTractionSpeed(PowerSupply powerSupply) {
        // Infinity rather than zero: a trailer has no traction speed limit of its own.
        return Double.POSITIVE_INFINITY;
    }

    @Override
    public List<PowerSupply> getSupportedPowerSupplies() {
        return EMPTY_POWER_SYSTEMS_LIST;
    }

    @Override
    public boolean isTrailer() {
        return true;
    }
}
