/*
 * Static accessors for the summary texts. Each method looks up the key that matches its own name
 * in this package's Bundle resource through NetBeans NbBundle and returns the resulting string.
 * Keys come in _DN and _SD pairs, which the registrars pass as a SimulationSummaryItemDTO's
 * display text and description. The three methods that take an argument pass it on as the
 * message's format argument.
 */
package com.cyrilia.trilogy.simulator.summary;

import org.openide.util.NbBundle;

/**
 * Has no state, and the private constructor below keeps it from being instantiated, so it is used
 * only through its static methods.
 */
class Bundle {

    /**
     * PunctualityIndexSummaryRegistrar passes the whole number of minutes, for example 5 for the
     * five-minute index, not the threshold in seconds.
     */
    static String P_at_destinaiton_DN(Object treshold_in_minutes) {
        return NbBundle.getMessage(Bundle.class, "P_at_destinaiton_DN", treshold_in_minutes);
    }

    /**
     * Takes the same minute count as the method above, so the display text and the description of
     * one index name the same threshold.
     */
    static String P_at_destinaiton_SD(Object treshold_in_minutes) {
        return NbBundle.getMessage(Bundle.class, "P_at_destinaiton_SD", treshold_in_minutes);
    }

    static String avgDestinationDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "avgDestinationDelay_DN");
    }

    static String avgDestinationDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "avgDestinationDelay_SD");
    }

    static String conflictsPerTrain_DN() {
        return NbBundle.getMessage(Bundle.class, "conflictsPerTrain_DN");
    }

    static String conflictsPerTrain_SD() {
        return NbBundle.getMessage(Bundle.class, "conflictsPerTrain_SD");
    }

    static String conflicts_DN() {
        return NbBundle.getMessage(Bundle.class, "conflicts_DN");
    }

    static String conflicts_SD() {
        return NbBundle.getMessage(Bundle.class, "conflicts_SD");
    }

    static String maxDestinationDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "maxDestinationDelay_DN");
    }

    static String maxDestinationDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "maxDestinationDelay_SD");
    }

    static String maxOriginDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "maxOriginDelay_DN");
    }

    static String maxOriginDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "maxOriginDelay_SD");
    }

    static String minDestinationDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "minDestinationDelay_DN");
    }

    static String minDestinationDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "minDestinationDelay_SD");
    }

    static String totalDistance_DN() {
        return NbBundle.getMessage(Bundle.class, "totalDistance_DN");
    }

    static String totalDistance_SD() {
        return NbBundle.getMessage(Bundle.class, "totalDistance_SD");
    }

    static String totalRoadClosureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "totalRoadClosureTime_DN");
    }

    static String totalRoadClosureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "totalRoadClosureTime_SD");
    }

    static String trainsCount_DN() {
        return NbBundle.getMessage(Bundle.class, "trainsCount_DN");
    }

    /**
     * Takes the train count as its format argument, unlike trainsCount_DN and trainsCount_SD,
     * which take none.
     */
    static String trainsCount_FV(Object number_of_trains) {
        return NbBundle.getMessage(Bundle.class, "trainsCount_FV", number_of_trains);
    }

    static String trainsCount_SD() {
        return NbBundle.getMessage(Bundle.class, "trainsCount_SD");
    }

    static String warningsCount_DN() {
        return NbBundle.getMessage(Bundle.class, "warningsCount_DN");
    }

    static String warningsCount_SD() {
        return NbBundle.getMessage(Bundle.class, "warningsCount_SD");
    }

    /**
     * The private constructor makes the class usable only through its static methods.
     */
    private Bundle() {
    }

}
