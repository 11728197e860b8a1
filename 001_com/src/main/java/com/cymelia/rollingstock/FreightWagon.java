package com.cymelia.rollingstock;

/**
 * A freight wagon, for hauling goods.
 */
public class FreightWagon implements Rollingstock {

    /**
     * Freight wagon identifier number.
     */
    public int number;

    /**
     * The unique UUID of the vehicle.
     */
    public String uuid;

    /**
     * The freight wagon name.
     */
    public String name;

    /**
     * The tare weight of the freight wagon.
     */
    public double tareWeight;

    /**
     * The gross weight of the vehicle, this is with a full load (of goods).
     */
    public double grossWeight;

    /**
     * Length of the freight wagon.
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
        // The prefix keeps freight wagon identifiers apart from engine and passenger wagon
        // identifiers with the same number.
        return "fwagon_" + number;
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
        // Derived from the two weights: gross 90.0 and tare 25.0 give 65.0.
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
        // Not tractive, so its gross weight counts toward the trainset's trailing weight.
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

}
