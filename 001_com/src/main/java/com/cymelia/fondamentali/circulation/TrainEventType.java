package com.cymelia.fondamentali.circulation;

/**
 * Event types of a train: departure and arrival.
 */

public enum TrainEventType
{
    /**
     * Departure.
     */
    PARTENZA, 
    /**
     * Arrival.
     */
    ARRIVO;
}
