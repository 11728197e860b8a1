package com.cymelia.rollingstock;

/**
 * A passenger wagon.
 */
public class PassengerWagon implements Rollingstock {

    /**
     * Passenger wagon identifier number.
     */
    public int number;

    /**
     * The unique UUID of the vehicle.
     */
    public String uuid;

    /**
     * The passenger wagon name.
     */
    public String name;

    /**
     * The tare weight of the passenger wagon.
     */
    public double tareWeight;

    /**
     * The gross weight (tare + payload) of the vehicle.
     */
    public double grossWeight;

    /**
     * Length of the passenger wagon.
     */
    public double length;

    /**
     * Rotating mass coefficient of the wagon.
     */
    public double rotatingMassCoefficient;

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public String getIdentifier() {
        // The prefix keeps passenger wagon identifiers apart from other vehicle kinds with the
        // same number.
        return "pwagon_" + number;
    }

    @Override
    public double getGrossWeight() {
        return grossWeight;
    }

    @Override
    public double getTareWeight() {
        return tareWeight;
    }

    @Override
    public double getPayload() {
        // Derived: gross 48.0 and tare 40.0 give 8.0.
        return grossWeight - tareWeight;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public boolean isLoadable() {
        return true;
    }

    @Override
    public boolean isTractive() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

}
