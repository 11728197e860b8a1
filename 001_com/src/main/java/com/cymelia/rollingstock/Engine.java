package com.cymelia.rollingstock;

import java.util.ArrayList;

/**
 * This class represents a pulling engine vehicle.
 */
public class Engine implements Rollingstock {

    /**
     * Engine identifier number.
     */
    public int number;

    /**
     * The unique UUID of the vehicle.
     */
    public String uuid;

    /**
     * The engine name.
     */
    public String name;

    /**
     * The tare weight of the engine.
     */
    public double tareWeight;

    /**
     * The gross weight of the vehicle, this is with a full load.
     */
    public double grossWeight;

    /**
     * The gross weight of the axles that supply the adhesive weight of the
     * vehicle.
     */
    public double adhesiveWeight;

    /**
     * Length of the engine.
     */
    public double length;

    /**
     * Wind speed of the engine.
     */
    public double windSpeed;

    /**
     * The traction power supplies that this engine supports.
     */
    public ArrayList<PowerSupply> powerSupplies = new ArrayList<>();

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public String getIdentifier() {
        // The prefix keeps engine identifiers apart from wagon identifiers that share the same
        // number.
        return "engine_" + number;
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
        // Derived, not stored: gross 120.0 and tare 80.0 give a payload of 40.0; a gross below
        // tare gives a negative result.
        return grossWeight - tareWeight;
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public boolean isLoadable() {
        // Engines report as loadable and as tractive, so trainset totals count their payload like
        // any wagon's.
        return true;
    }

    @Override
    public boolean isTractive() {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

}
