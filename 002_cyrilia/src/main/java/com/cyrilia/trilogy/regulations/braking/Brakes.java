package com.cyrilia.trilogy.regulations.braking;

import com.cyrilia.trilogy.ValidableTrait;

/**
 * Interface for a class that can tell basic information about a brake
 * configuration as implemented in the core functions
 */
public interface Brakes extends ValidableTrait {

    /**
     * Gets the expected deceleration of a braking operation performed at current speed with current parameters
     *
     * @param speed              the current speed (m/s)
     * @param driverPerformances driver performances
     * @return deceleration in m/s2
     */
    double getDeceleration(double speed, double driverPerformances);

    /**
     * Gets the expected distance to bring this train from a certain speed to zero
     *
     * @param speed              current speed
     * @param driverPerformances the driver performances
     * @param gradient           current gradient
     * @return distance
     */
    default double getEstimatedBrakingDistance(double speed, double driverPerformances, double gradient) {
        // Negated because getDeceleration gives a negative value when braking; a result of zero or
        // a positive value yields an infinite or negative distance.
        double deceleration = -getDeceleration(speed, driverPerformances);
        // Uses v squared over 2a and ignores the gradient; for example 20 m/s at 1 m/s2 gives 200
        // m.
        return 0.5 * speed * speed / deceleration;
    }
}
