package com.cyrilia.trilogy.performances;

import com.cyrilia.trilogy.macro.train.MacroTrain;

/**
 * Stores each figure as a percentage (0 to 100) and exposes it through the getters as a fraction
 * (0 to 1).
 */
public class PerformancesModel implements Performances {

    /**
     * Defaults are percentages, so a default instance reports 1.0 from every getter.
     */
    private static final double DEFAULT_ACCELERATION = 100.00d;
    private static final double DEFAULT_ADHESION = 100.00d;
    private static final double DEFAULT_BRAKING = 100.00d;
    private static final double DEFAULT_CRUISING = 100.00d;
    private static final double DEFAULT_MAX_SPEED = 100.00d;

    protected final double acceleration;
    protected final double braking;
    protected final double cruising;
    protected final double adhesion;
    protected final double maximumSpeed;

    /**
     * Transient, so serialization never writes the owner and a deserialized instance starts with a
     * null owner until setOwner is called.
     */
    protected transient MacroTrain owner;

    public PerformancesModel() {
        this(DEFAULT_ACCELERATION,
            DEFAULT_BRAKING,
            DEFAULT_CRUISING,
            DEFAULT_ADHESION,
            DEFAULT_MAX_SPEED
        );
    }

    /**
     * Creates a copy of current values
     */
    public PerformancesModel(final Performances copyFrom) {
        // The getters return fractions, so they are scaled back to percentages here; for example
        // 0.75 becomes 75.0, which getAcceleration turns back into 0.75.
        this(copyFrom.getAcceleration() * 100,
            copyFrom.getBraking() * 100,
            copyFrom.getCruising() * 100,
            copyFrom.getAdhesion() * 100,
            copyFrom.getMaximumSpeed() * 100
        );
    }

    /**
     * Set of properties related to train dynamic performances,
     * expressed as percentages of their maximum value
     */
    public PerformancesModel(final double acceleration,
                             final double braking,
                             final double cruising,
                             final double adhesion,
                             final double maximumSpeed
    ) {
        // Values are stored as given, with no range check, so numbers outside 0 to 100 give
        // fractions outside 0 to 1.
        this.acceleration = acceleration;
        this.adhesion = adhesion;
        this.braking = braking;
        this.cruising = cruising;
        this.maximumSpeed = maximumSpeed;
    }

    /**
     * Creates new set of performances
     * with given acceleration
     *
     * @param acceleration required acceleration (between 0.0 and 100.0)
     * @return new immutable performances
     */
    public PerformancesModel withAcceleration(final double acceleration) {
        // Returns a new instance and leaves this one unchanged; the owner is not copied, so the
        // result has a null owner.
        return new PerformancesModel(acceleration,
            braking,
            cruising,
            adhesion,
            maximumSpeed
        );
    }

    /**
     * Creates new set of performances
     * with given braking
     *
     * @param braking required braking (between 0.0 and 100.0)
     * @return new immutable performances
     */
    public PerformancesModel withBraking(final double braking) {
        return new PerformancesModel(acceleration,
            braking,
            cruising,
            adhesion,
            maximumSpeed
        );
    }

    /**
     * Creates new set of performances
     * with given cruising
     *
     * @param cruising required cruising (between 0.0 and 100.0)
     * @return new immutable performances
     */
    public PerformancesModel withCruising(final double cruising) {
        return new PerformancesModel(acceleration,
            braking,
            cruising,
            adhesion,
            maximumSpeed
        );
    }

    /**
     * Creates new set of performances
     * with given adhesion
     *
     * @param adhesion required adhesion (between 0.0 and 100.0)
     * @return new immutable performances
     */
    public PerformancesModel withAdhesion(final double adhesion) {
        return new PerformancesModel(acceleration,
            braking,
            cruising,
            adhesion,
            maximumSpeed
        );
    }

    /**
     * Creates new set of performances
     * with given maximum-speed
     *
     * @param maximumSpeed required maximum-speed (between 0.0 and 100.0)
     * @return new immutable performances
     */
    public PerformancesModel withMaximumSpeed(final double maximumSpeed) {
        return new PerformancesModel(acceleration,
            braking,
            cruising,
            adhesion,
            maximumSpeed
        );
    }

    /**
     * Divides the stored percentage by 100, for example 50.0 becomes 0.5.
     */
    @Override
    public double getAcceleration() {
        return acceleration/100.0d;
    }

    @Override
    public double getAdhesion() {
        return adhesion/100.0d;
    }

    @Override
    public double getBraking() {
        return braking/100.0d;
    }

    @Override
    public double getCruising() {
        return cruising/100.0d;
    }

    @Override
    public double getMaximumSpeed() {
        return maximumSpeed/100.0d;
    }

    /**
     * This is the only mutable state; the figures stay fixed, so sharing one instance between
     * trains only moves the owner reference.
     */
    @Override
    public void setOwner(final MacroTrain owner) {
        this.owner = owner;
    }

    @Override
    public MacroTrain getMacroTrain() {
        return owner;
    }

    @Override
    public PerformancesModel clonePerformances() {
        // Goes through the copy constructor, so a percentage becomes a fraction and back again,
        // and the owner is dropped.
        return new PerformancesModel(this);
    }
}
