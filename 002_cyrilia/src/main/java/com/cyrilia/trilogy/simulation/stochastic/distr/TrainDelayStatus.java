/*
 * Delay status of a whole train; each constant holds a localized display name from the generated
 * Bundle, which toString returns.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.openide.util.NbBundle.Messages;

/**
 * Represents the delay status of the entire train.
 */
public enum TrainDelayStatus {
    @Messages("ON_TIME.dn=On Time")
    ON_TIME(Bundle.ON_TIME_DN()),
    @Messages("DELAYED.dn=Delayed")
    DELAYED(Bundle.DELAYED_DN()),
    @Messages("EARLY.dn=Early")
    EARLY(Bundle.EARLY_DN()),
    /**
     * ANY is the status the XML reader assigns when a trainStatus attribute is missing or empty.
     */
    @Messages("ANY=Any")
    ANY(Bundle.ANY());

    private final String displayName;

    private TrainDelayStatus(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
