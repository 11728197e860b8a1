package com.cymelia.rollingstock;

/**
 * Pairs a number of vehicles with a rollingstock instance, so that one
 * rollingstock instance can represent multiple vehicles in a trainset.
 */
public class VehiclePlacement {

    /**
     * The number of pooled vehicles.
     */
    public int count;

    /**
     * The rolling stock.
     */
    public Rollingstock vehicle;

    /**
     * Totals in Trainset multiply each vehicle's values by count, so a count of 0 drops the
     * vehicle from every total.
     */
    public VehiclePlacement(int count, Rollingstock vehicle) {
        this.count = count;
        this.vehicle = vehicle;
    }

}
