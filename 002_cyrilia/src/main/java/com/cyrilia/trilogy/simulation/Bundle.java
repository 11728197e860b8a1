/*
 * Gives static access to localized texts. Each method fetches one fixed key through NbBundle from
 * the properties bundle that NetBeans resolves for this class's package. Most keys come in pairs
 * with _DN and _SD suffixes per property name. Many of those names, such as actualOriginStation,
 * currentDelay and maxDelayOCP, match getters or property-change events of MacroActualTrainCourse.
 * The class keeps no state and caches nothing itself, so every call asks NbBundle again.
 */
package com.cyrilia.trilogy.simulation;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in the simulation package reads these texts through it.
 */
class Bundle {

    /**
     * Every lookup passes this class as the anchor, so the key is resolved in this package's
     * Bundle properties. A missing key throws MissingResourceException rather than returning a
     * default, so renaming a key in the properties file means renaming it here too.
     */
    static String actualDestinationStation_DN() {
        return NbBundle.getMessage(Bundle.class, "actualDestinationStation_DN");
    }

    static String actualDestinationStation_SD() {
        return NbBundle.getMessage(Bundle.class, "actualDestinationStation_SD");
    }

    /**
     * actualOriginStation and actualDestinationStation share names with the MacroActualTrainCourse
     * getters that read the station of the origin and destination path entries.
     */
    static String actualOriginStation_DN() {
        return NbBundle.getMessage(Bundle.class, "actualOriginStation_DN");
    }

    static String actualOriginStation_SD() {
        return NbBundle.getMessage(Bundle.class, "actualOriginStation_SD");
    }

    /**
     * Arrival and departure each have station, time and track keys, and all of them are fetched
     * the same way.
     */
    static String arrivalStation_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalStation_DN");
    }

    static String arrivalStation_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalStation_SD");
    }

    static String arrivalTime_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalTime_DN");
    }

    static String arrivalTime_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalTime_SD");
    }

    static String arrivalTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalTrack_DN");
    }

    static String arrivalTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalTrack_SD");
    }

    static String bundle_DN() {
        return NbBundle.getMessage(Bundle.class, "bundle_DN");
    }

    static String bundle_SD() {
        return NbBundle.getMessage(Bundle.class, "bundle_SD");
    }

    static String category_DN() {
        return NbBundle.getMessage(Bundle.class, "category_DN");
    }

    static String category_SD() {
        return NbBundle.getMessage(Bundle.class, "category_SD");
    }

    static String collection_DN() {
        return NbBundle.getMessage(Bundle.class, "collection_DN");
    }

    static String collection_SD() {
        return NbBundle.getMessage(Bundle.class, "collection_SD");
    }

    static String comment_DN() {
        return NbBundle.getMessage(Bundle.class, "comment_DN");
    }

    static String comment_SD() {
        return NbBundle.getMessage(Bundle.class, "comment_SD");
    }

    /**
     * currentDelay, together with maxDelay, minDelay and maxDelayOCP further down, matches the
     * names of property-change events that MacroActualTrainCourse fires when its delay bookkeeping
     * changes.
     */
    static String currentDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "currentDelay_DN");
    }

    static String currentDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "currentDelay_SD");
    }

    /**
     * currentTrainsetLength and currentTrainset likewise match event names that
     * MacroActualTrainCourse fires whenever its current entry may have moved.
     */
    static String currentTrainsetLength_DN() {
        return NbBundle.getMessage(Bundle.class, "currentTrainsetLength_DN");
    }

    static String currentTrainsetLength_SD() {
        return NbBundle.getMessage(Bundle.class, "currentTrainsetLength_SD");
    }

    static String currentTrainset_DN() {
        return NbBundle.getMessage(Bundle.class, "currentTrainset_DN");
    }

    static String currentTrainset_SD() {
        return NbBundle.getMessage(Bundle.class, "currentTrainset_SD");
    }

    static String departureStation_DN() {
        return NbBundle.getMessage(Bundle.class, "departureStation_DN");
    }

    static String departureStation_SD() {
        return NbBundle.getMessage(Bundle.class, "departureStation_SD");
    }

    static String departureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "departureTime_DN");
    }

    static String departureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "departureTime_SD");
    }

    static String departureTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "departureTrack_DN");
    }

    static String departureTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "departureTrack_SD");
    }

    static String destinationDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "destinationDelay_DN");
    }

    static String destinationDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "destinationDelay_SD");
    }

    /**
     * The _BSD keys have no _DN or _SD partner, and macroActualTrainCourse appears only in this
     * form.
     */
    static String macroActualTrainCourse_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroActualTrainCourse_BSD");
    }

    static String macroTrain_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroTrain_BSD");
    }

    /**
     * macroTrain has _BSD and _DN variants but no _SD one.
     */
    static String macroTrain_DN() {
        return NbBundle.getMessage(Bundle.class, "macroTrain_DN");
    }

    static String maxDelayOCP_DN() {
        return NbBundle.getMessage(Bundle.class, "maxDelayOCP_DN");
    }

    static String maxDelayOCP_SD() {
        return NbBundle.getMessage(Bundle.class, "maxDelayOCP_SD");
    }

    static String maxDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "maxDelay_DN");
    }

    static String maxDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "maxDelay_SD");
    }

    static String meanDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "meanDelay_DN");
    }

    static String meanDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "meanDelay_SD");
    }

    static String minDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "minDelay_DN");
    }

    static String minDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "minDelay_SD");
    }

    static String operatingPeriod_DN() {
        return NbBundle.getMessage(Bundle.class, "operatingPeriod_DN");
    }

    static String operatingPeriod_SD() {
        return NbBundle.getMessage(Bundle.class, "operatingPeriod_SD");
    }

    static String operator_DN() {
        return NbBundle.getMessage(Bundle.class, "operator_DN");
    }

    static String operator_SD() {
        return NbBundle.getMessage(Bundle.class, "operator_SD");
    }

    /**
     * originDelay and destinationDelay are separate keys from the delayAtOrigin and
     * delayAtDestination event names used in MacroActualTrainCourse.
     */
    static String originDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "originDelay_DN");
    }

    static String originDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "originDelay_SD");
    }

    static String runningTime_DN() {
        return NbBundle.getMessage(Bundle.class, "runningTime_DN");
    }

    static String runningTime_SD() {
        return NbBundle.getMessage(Bundle.class, "runningTime_SD");
    }

    static String scheduleDate_DN() {
        return NbBundle.getMessage(Bundle.class, "scheduleDate_DN");
    }

    static String scheduleDate_SD() {
        return NbBundle.getMessage(Bundle.class, "scheduleDate_SD");
    }

    static String serviceCode_DN() {
        return NbBundle.getMessage(Bundle.class, "serviceCode_DN");
    }

    static String serviceCode_SD() {
        return NbBundle.getMessage(Bundle.class, "serviceCode_SD");
    }

    static String timetablePeriod_DN() {
        return NbBundle.getMessage(Bundle.class, "timetablePeriod_DN");
    }

    static String timetablePeriod_SD() {
        return NbBundle.getMessage(Bundle.class, "timetablePeriod_SD");
    }

    static String trainNumber_DN() {
        return NbBundle.getMessage(Bundle.class, "trainNumber_DN");
    }

    static String trainNumber_SD() {
        return NbBundle.getMessage(Bundle.class, "trainNumber_SD");
    }

    /**
     * Private constructor, so all access goes through the static methods and no instance is ever
     * made.
     */
    private Bundle() {
    }
}
