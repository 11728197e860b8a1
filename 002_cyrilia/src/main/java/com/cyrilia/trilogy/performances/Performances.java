package com.cyrilia.trilogy.performances;

import com.cyrilia.trilogy.macro.train.MacroTrain;

/**
 * Captures abstract performances of a train profile.
 *
 * Is meant to be an immutable class due to the fact
 * that it's a value object.
 */
public interface Performances {
    /**
     * @return value of acceleration between 0 and 1
     */
    double getAcceleration();

    /**
     * @return value of braking between 0 and 1
     */
    double getBraking();

    /**
     * @return value of cruising between 0 and 1
     */
    double getCruising();

    /**
     * @return value of adhesion between 0 and 1
     */
    double getAdhesion();

    /**
     * @return value of maximum speed between 0 and 1
     */
    double getMaximumSpeed();

    /**
     * @return getter of performances owner
     */
    MacroTrain getMacroTrain();

    /**
     * @param owner owner of this specific performances
     */
    default void setOwner(MacroTrain owner) {
    }

    /**
     * Returns an independent value with the same figures; the owner is not part of the value and
     * is not carried over.
     */
    Performances clonePerformances();
}
