package com.cymelia.rollingstock;

import java.util.ArrayList;

/**
 * A preconfigured complete train, including trailers and engines.
 */
public class Trainset {

    /**
     * Trainset identifier number.
     */
    public int number;

    /**
     * The unique UUID of the trainset.
     */
    public String uuid;

    /**
     * The trainset name.
     */
    public String name;

    /**
     * A representation of the type of speed this trainset may achieve.
     */
    public String speedType;

    /**
     * The maximum speed this type of train can attain, in km/h.
     */
    public double maximumSpeed;

    /**
     * The engines and trailing vehicles that make up this trainset.
     */
    public ArrayList<VehiclePlacement> parts = new ArrayList<>();

    /**
     * The brakes that the trainset uses for journey calculations.
     */
    public Brakes brakes;

    /**
     * Get the total gross weight (gross weights of all vehicles) of the
     * trainset.
     *
     * @return The total gross weight of the trainset.
     */
    public double getTotalGrossWeight() {
        double weight = 0;
        for (VehiclePlacement part : parts) {
            // Each vehicle counts count times, so a pooled placement of 10 wagons adds ten gross
            // weights.
            weight += part.vehicle.getGrossWeight() * part.count;
        }
        return weight;
    }

    /**
     * Get the total tare weight of all components added together.
     * 
     * @return Total tare weight of the train.
     */
    public double getTotalTareWeight() {
        double weight = 0;
        for (VehiclePlacement part : parts) {
            weight += part.vehicle.getTareWeight() * part.count;
        }
        return weight;
    }

    /**
     * Get the total payload of all components added together.
     * 
     * @return Total payload of the train.
     */
    public double getTotalPayload() {
        double weight = 0;
        for (VehiclePlacement part : parts) {
            // Trailers contribute 0 here, so only loadable vehicles add payload.
            weight += part.vehicle.getPayload() * part.count;
        }
        return weight;
    }

    /**
     * Gets the total gross weight of the part of the trainset that is not part
     * of the engine(s).
     * 
     * @return Total gross weight of the train, without engines.
     */
    public double getTrailingGrossWeight() {
        double weight = 0;
        for (VehiclePlacement part : parts) {
            // Tractive vehicles are skipped; only engines report tractive among the types shown.
            if (!part.vehicle.isTractive()) {
                weight += part.vehicle.getGrossWeight() * part.count;
            }
        }
        return weight;
    }

    /**
     * Obtains the length of the trainset.
     * 
     * @return Length of the trainset.
     */
    public double getTotalLength() {
        // Lengths are summed with no spacing between vehicles.
        double weight = 0;
        for (VehiclePlacement part : parts) {
            weight += part.vehicle.getLength() * part.count;
        }
        return weight;
    }

}
