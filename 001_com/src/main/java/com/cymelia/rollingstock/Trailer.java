package com.cymelia.rollingstock;

/**
 * An unspecified trailing vehicle, part of a trainset.
 */
public class Trailer implements Rollingstock {

    /**
     * The mass of the trailing vehicle.
     */
    public double mass;

    /**
     * Trailing vehicle mass.
     */
    public double trailerWeight;

    /**
     * Length of the trailing vehicle.
     */
    public double length;

    /**
     * Rotating mass coefficient of the trailing vehicle.
     */
    public double rotatingMassCoefficient;

    @Override
    public int getNumber() {
        // A trailer has no number, identifier or name; callers must not ask for them.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getIdentifier() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double getGrossWeight() {
        // Gross and tare both return trailerWeight, which keeps payload at 0 and the three values
        // consistent.
        return trailerWeight;
    }

    @Override
    public double getTareWeight() {
        return trailerWeight;
    }

    @Override
    public double getPayload() {
        return 0;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public boolean isLoadable() {
        // Not loadable, so it never contributes payload to a trainset.
        return false;
    }

    @Override
    public boolean isTractive() {
        return false;
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
