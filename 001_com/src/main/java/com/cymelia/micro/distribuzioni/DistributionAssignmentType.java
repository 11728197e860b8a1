package com.cymelia.micro.distribuzioni;

/**
 * What a distribution is assigned to in a simulation setup.
 */
public enum DistributionAssignmentType {
    /**
     * Each constant is one quantity a distribution can be given to.
     */
    INITIAL_DELAY,
    DWELL_TIME,
    DEPARTURE_INACCURACY,
    CONNECTION_DELAY,
    DRIVER_PERFORMANCES
}
