/*
 * Localized-text accessors for this package: each static method returns the message stored under a
 * key equal to its own name, read through NbBundle from this package's Bundle resource bundle.
 * Keys come in pairs sharing a prefix, such as duration_DN and duration_SD, and the
 * simplifiedTrainsetModel prefix matches the name that getName derives for
 * SimplifiedTrainsetModelSimulationOption.
 */
package com.cyrilia.trilogy.simulation.settings;

import org.openide.util.NbBundle;

// <editor-fold defaultstate="collapsed" desc="Generated Code">
class Bundle {

    /**
     * The lookup runs on every call with the current default locale, and a missing key makes
     * NbBundle throw MissingResourceException rather than return null.
     */
    static String disabledTrainsCount_DN() {
        return NbBundle.getMessage(Bundle.class, "disabledTrainsCount_DN");
    }

    static String disabledTrainsCount_SD() {
        return NbBundle.getMessage(Bundle.class, "disabledTrainsCount_SD");
    }

    static String dispatchingEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "dispatchingEnabled_DN");
    }

    static String dispatchingEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "dispatchingEnabled_SD");
    }

    static String duration_DN() {
        return NbBundle.getMessage(Bundle.class, "duration_DN");
    }

    static String duration_SD() {
        return NbBundle.getMessage(Bundle.class, "duration_SD");
    }

    static String enabled_DN() {
        return NbBundle.getMessage(Bundle.class, "enabled_DN");
    }

    static String enabled_SD() {
        return NbBundle.getMessage(Bundle.class, "enabled_SD");
    }

    static String finalTimestamp_DN() {
        return NbBundle.getMessage(Bundle.class, "finalTimestamp_DN");
    }

    static String finalTimestamp_SD() {
        return NbBundle.getMessage(Bundle.class, "finalTimestamp_SD");
    }

    static String initialDate_DN() {
        return NbBundle.getMessage(Bundle.class, "initialDate_DN");
    }

    static String initialDate_SD() {
        return NbBundle.getMessage(Bundle.class, "initialDate_SD");
    }

    static String initialTime_DN() {
        return NbBundle.getMessage(Bundle.class, "initialTime_DN");
    }

    static String initialTime_SD() {
        return NbBundle.getMessage(Bundle.class, "initialTime_SD");
    }

    static String initialTimestamp_DN() {
        return NbBundle.getMessage(Bundle.class, "initialTimestamp_DN");
    }

    static String initialTimestamp_SD() {
        return NbBundle.getMessage(Bundle.class, "initialTimestamp_SD");
    }

    static String simplifiedTrainsetModel_DN() {
        return NbBundle.getMessage(Bundle.class, "simplifiedTrainsetModel_DN");
    }

    static String simplifiedTrainsetModel_SD() {
        return NbBundle.getMessage(Bundle.class, "simplifiedTrainsetModel_SD");
    }

    static String simulationArea_DN() {
        return NbBundle.getMessage(Bundle.class, "simulationArea_DN");
    }

    static String simulationArea_SD() {
        return NbBundle.getMessage(Bundle.class, "simulationArea_SD");
    }

    static String timeout_DN() {
        return NbBundle.getMessage(Bundle.class, "timeout_DN");
    }

    static String timeout_SD() {
        return NbBundle.getMessage(Bundle.class, "timeout_SD");
    }

    /**
     * Private so the class serves only as a holder of static accessors.
     */
    private Bundle() {
    }
}
// </editor-fold>
