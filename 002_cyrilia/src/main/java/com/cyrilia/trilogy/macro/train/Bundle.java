/*
 * Gives code in this package one static accessor per localized text key, and each accessor reads
 * its string from the resource bundle that NbBundle finds for this package. Every method passes
 * Bundle.class, which makes NbBundle resolve the resource named Bundle beside this class under the
 * current default locale, and returns the looked-up value as found. No method shares state or
 * depends on call order, so each call is an independent lookup. A key absent from the properties
 * file fails only when its accessor runs, with a MissingResourceException, not when the class
 * loads.
 */
package com.cyrilia.trilogy.macro.train;

import org.openide.util.NbBundle;

/**
 * The class is package-private, so only classes in com.cyrilia.trilogy.macro.train can reach these
 * strings. The string literal passed to getMessage, not the method name, decides which entry is
 * read. Renaming a method is harmless to the lookup, but editing a literal must be matched by the
 * same edit in the properties file.
 */
class Bundle {

    /**
     * This key starts with an upper-case letter, and bundle keys are case-sensitive, so it is a
     * separate entry from any lower-case spelling. Its TrainActualPathEntry_BSD partner sits
     * further down with the upper-case keys.
     */
    static String TrainActualPathEntry_DN() {
        // NbBundle resolves Bundle.class to the resource named Bundle in this class's package. It
        // tries locale-specific variants first and falls back to the base file when none match, so
        // a key missing from a translation still returns the base text.
        return NbBundle.getMessage(Bundle.class, "TrainActualPathEntry_DN");
    }

    /**
     * Most names here come in _DN and _SD pairs, for example actualArrivalTime_DN here and
     * actualArrivalTime_SD next. A key added to the properties file without an accessor cannot be
     * reached through this class. An accessor whose key is missing from the file throws when it is
     * called.
     */
    static String actualArrivalTime_DN() {
        return NbBundle.getMessage(Bundle.class, "actualArrivalTime_DN");
    }

    static String actualArrivalTime_SD() {
        return NbBundle.getMessage(Bundle.class, "actualArrivalTime_SD");
    }

    static String actualAverageSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "actualAverageSpeed_DN");
    }

    static String actualAverageSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "actualAverageSpeed_SD");
    }

    static String actualControlPoint_DN() {
        return NbBundle.getMessage(Bundle.class, "actualControlPoint_DN");
    }

    static String actualControlPoint_SD() {
        return NbBundle.getMessage(Bundle.class, "actualControlPoint_SD");
    }

    /**
     * This class does no caching and looks the key up on every call. A caller that stores the
     * returned string keeps the text of whichever locale was the default at that moment.
     */
    static String actualDepartureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "actualDepartureTime_DN");
    }

    static String actualDepartureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "actualDepartureTime_SD");
    }

    static String actualPassingTime_DN() {
        return NbBundle.getMessage(Bundle.class, "actualPassingTime_DN");
    }

    static String actualPassingTime_SD() {
        return NbBundle.getMessage(Bundle.class, "actualPassingTime_SD");
    }

    static String actualRunningTime_DN() {
        return NbBundle.getMessage(Bundle.class, "actualRunningTime_DN");
    }

    static String actualRunningTime_SD() {
        return NbBundle.getMessage(Bundle.class, "actualRunningTime_SD");
    }

    /**
     * actualType, plannedType and type are three independent keys, so changing the text of one
     * entry leaves the other two untouched.
     */
    static String actualType_DN() {
        return NbBundle.getMessage(Bundle.class, "actualType_DN");
    }

    static String actualType_SD() {
        return NbBundle.getMessage(Bundle.class, "actualType_SD");
    }

    static String alternateTrackNames_DN() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackNames_DN");
    }

    static String alternateTrackNames_SD() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackNames_SD");
    }

    /**
     * No arguments are passed to getMessage, so any placeholder text in the property value comes
     * back as written rather than filled in.
     */
    static String arrivalDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalDelay_DN");
    }

    static String arrivalDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalDelay_SD");
    }

    static String arrivalStation_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalStation_DN");
    }

    static String arrivalStation_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalStation_SD");
    }

    /**
     * arrivalTime, actualArrivalTime and publishedArrivalTime each read their own entry. No lookup
     * falls back from one of these keys to another; the only fallback is across locale variants of
     * the same key.
     */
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

    /**
     * The key bundle_DN names an ordinary value in the bundle, and getMessage treats it like any
     * other key, whatever the class is called.
     */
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
     * controlPoint_DN and actualControlPoint_DN are separate keys with separate values, and
     * neither substitutes for the other when absent.
     */
    static String controlPoint_DN() {
        return NbBundle.getMessage(Bundle.class, "controlPoint_DN");
    }

    static String controlPoint_SD() {
        return NbBundle.getMessage(Bundle.class, "controlPoint_SD");
    }

    static String departureDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "departureDelay_DN");
    }

    static String departureDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "departureDelay_SD");
    }

    static String departurePrimaryDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "departurePrimaryDelay_DN");
    }

    static String departurePrimaryDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "departurePrimaryDelay_SD");
    }

    static String departureSecondaryDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "departureSecondaryDelay_DN");
    }

    static String departureSecondaryDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "departureSecondaryDelay_SD");
    }

    static String departureStation_DN() {
        return NbBundle.getMessage(Bundle.class, "departureStation_DN");
    }

    static String departureStation_SD() {
        return NbBundle.getMessage(Bundle.class, "departureStation_SD");
    }

    /**
     * departureTime_DN is distinct from DEPARTURE_TIME_DN further down, so both entries must exist
     * under their exact spellings for both accessors to work.
     */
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

    static String entryConnection_DN() {
        return NbBundle.getMessage(Bundle.class, "entryConnection_DN");
    }

    static String entryConnection_SD() {
        return NbBundle.getMessage(Bundle.class, "entryConnection_SD");
    }

    static String expectedDepartureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "expectedDepartureTime_DN");
    }

    static String expectedDepartureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "expectedDepartureTime_SD");
    }

    static String inboundTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundTrack_DN");
    }

    static String inboundTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundTrack_SD");
    }

    /**
     * Among these accessors, macroTrainCourse has only an _SD key and no _DN method. Code that
     * needs a _DN text for it needs both a new key and a new accessor.
     */
    static String macroTrainCourse_SD() {
        return NbBundle.getMessage(Bundle.class, "macroTrainCourse_SD");
    }

    /**
     * macroTrainSchedule, macroTrain, trainPath, trainPathEntry and TrainActualPathEntry are the
     * only five names here with a _BSD key. Each of them pairs that key with a _DN key rather than
     * an _SD key.
     */
    static String macroTrainSchedule_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroTrainSchedule_BSD");
    }

    static String macroTrainSchedule_DN() {
        return NbBundle.getMessage(Bundle.class, "macroTrainSchedule_DN");
    }

    static String macroTrain_BSD() {
        return NbBundle.getMessage(Bundle.class, "macroTrain_BSD");
    }

    static String macroTrain_DN() {
        return NbBundle.getMessage(Bundle.class, "macroTrain_DN");
    }

    static String minimumConnectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_DN");
    }

    static String minimumConnectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_SD");
    }

    static String minimumRunningTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minimumRunningTime_DN");
    }

    static String minimumRunningTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minimumRunningTime_SD");
    }

    static String minimumStopTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minimumStopTime_DN");
    }

    static String minimumStopTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minimumStopTime_SD");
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

    static String originalConnection_DN() {
        return NbBundle.getMessage(Bundle.class, "originalConnection_DN");
    }

    static String originalConnection_SD() {
        return NbBundle.getMessage(Bundle.class, "originalConnection_SD");
    }

    static String outboundTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "outboundTrack_DN");
    }

    static String outboundTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "outboundTrack_SD");
    }

    /**
     * pass, pickUpOnly, requestStop, serviceStop, setDownOnly and turnback are the six names with
     * a _DN accessor and no _SD counterpart. stop, by contrast, has both.
     */
    static String pass_DN() {
        return NbBundle.getMessage(Bundle.class, "pass_DN");
    }

    static String passingDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "passingDelay_DN");
    }

    static String passingDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "passingDelay_SD");
    }

    static String passingTime_DN() {
        return NbBundle.getMessage(Bundle.class, "passingTime_DN");
    }

    static String passingTime_SD() {
        return NbBundle.getMessage(Bundle.class, "passingTime_SD");
    }

    static String peakHour_DN() {
        return NbBundle.getMessage(Bundle.class, "peakHour_DN");
    }

    static String peakHour_SD() {
        return NbBundle.getMessage(Bundle.class, "peakHour_SD");
    }

    static String pickUpOnly_DN() {
        return NbBundle.getMessage(Bundle.class, "pickUpOnly_DN");
    }

    static String plannedType_DN() {
        return NbBundle.getMessage(Bundle.class, "plannedType_DN");
    }

    static String plannedType_SD() {
        return NbBundle.getMessage(Bundle.class, "plannedType_SD");
    }

    static String publishedArrivalTime_DN() {
        return NbBundle.getMessage(Bundle.class, "publishedArrivalTime_DN");
    }

    static String publishedArrivalTime_SD() {
        return NbBundle.getMessage(Bundle.class, "publishedArrivalTime_SD");
    }

    static String publishedDepartureTime_DN() {
        return NbBundle.getMessage(Bundle.class, "publishedDepartureTime_DN");
    }

    static String publishedDepartureTime_SD() {
        return NbBundle.getMessage(Bundle.class, "publishedDepartureTime_SD");
    }

    static String requestStop_DN() {
        return NbBundle.getMessage(Bundle.class, "requestStop_DN");
    }

    static String runningTimeDelay_DN() {
        return NbBundle.getMessage(Bundle.class, "runningTimeDelay_DN");
    }

    static String runningTimeDelay_SD() {
        return NbBundle.getMessage(Bundle.class, "runningTimeDelay_SD");
    }

    /**
     * runningTime, runningTimeDelay, actualRunningTime and minimumRunningTime are four whole keys.
     * The bundle matches a full key only, so a shared prefix links nothing.
     */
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

    static String serviceStop_DN() {
        return NbBundle.getMessage(Bundle.class, "serviceStop_DN");
    }

    static String setDownOnly_DN() {
        return NbBundle.getMessage(Bundle.class, "setDownOnly_DN");
    }

    static String stationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "stationCode_DN");
    }

    static String stationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "stationCode_SD");
    }

    static String stationTrack_DN() {
        return NbBundle.getMessage(Bundle.class, "stationTrack_DN");
    }

    static String stationTrack_SD() {
        return NbBundle.getMessage(Bundle.class, "stationTrack_SD");
    }

    /**
     * station_DN, stationCode_DN and stationTrack_DN are looked up independently. A missing
     * station_DN entry throws even when the longer keys are present.
     */
    static String station_DN() {
        return NbBundle.getMessage(Bundle.class, "station_DN");
    }

    static String station_SD() {
        return NbBundle.getMessage(Bundle.class, "station_SD");
    }

    static String stopTime_DN() {
        return NbBundle.getMessage(Bundle.class, "stopTime_DN");
    }

    static String stopTime_SD() {
        return NbBundle.getMessage(Bundle.class, "stopTime_SD");
    }

    static String stop_DN() {
        return NbBundle.getMessage(Bundle.class, "stop_DN");
    }

    static String stop_SD() {
        return NbBundle.getMessage(Bundle.class, "stop_SD");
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

    static String trainPathEntry_BSD() {
        return NbBundle.getMessage(Bundle.class, "trainPathEntry_BSD");
    }

    static String trainPathEntry_DN() {
        return NbBundle.getMessage(Bundle.class, "trainPathEntry_DN");
    }

    static String trainPath_BSD() {
        return NbBundle.getMessage(Bundle.class, "trainPath_BSD");
    }

    static String trainPath_DN() {
        return NbBundle.getMessage(Bundle.class, "trainPath_DN");
    }

    static String trainsetLength_DN() {
        return NbBundle.getMessage(Bundle.class, "trainsetLength_DN");
    }

    static String trainsetLength_SD() {
        return NbBundle.getMessage(Bundle.class, "trainsetLength_SD");
    }

    static String trainset_DN() {
        return NbBundle.getMessage(Bundle.class, "trainset_DN");
    }

    static String trainset_SD() {
        return NbBundle.getMessage(Bundle.class, "trainset_SD");
    }

    static String turnback_DN() {
        return NbBundle.getMessage(Bundle.class, "turnback_DN");
    }

    static String type_DN() {
        return NbBundle.getMessage(Bundle.class, "type_DN");
    }

    static String type_SD() {
        return NbBundle.getMessage(Bundle.class, "type_SD");
    }

    /**
     * The upper-case keys from here on differ from their camel-case look-alikes.
     * MINIMUM_STOP_TIME_DN and minimumStopTime_DN read different entries, and each must be present
     * under its exact spelling.
     */
    static String MINIMUM_STOP_TIME_DN() {
        return NbBundle.getMessage(Bundle.class, "MINIMUM_STOP_TIME_DN");
    }

    static String MINIMUM_STOP_TIME_SD() {
        return NbBundle.getMessage(Bundle.class, "MINIMUM_STOP_TIME_SD");
    }

    static String TrainActualPathEntry_BSD() {
        return NbBundle.getMessage(Bundle.class, "TrainActualPathEntry_BSD");
    }

    /**
     * INITIAL_DELAY_DN has no camel-case counterpart among these accessors, so this is the only
     * way to reach that text through this class.
     */
    static String INITIAL_DELAY_DN() {
        return NbBundle.getMessage(Bundle.class, "INITIAL_DELAY_DN");
    }

    static String INITIAL_DELAY_SD() {
        return NbBundle.getMessage(Bundle.class, "INITIAL_DELAY_SD");
    }

    static String DEPARTURE_TIME_DN() {
        return NbBundle.getMessage(Bundle.class, "DEPARTURE_TIME_DN");
    }

    static String DEPARTURE_TIME_SD() {
        return NbBundle.getMessage(Bundle.class, "DEPARTURE_TIME_SD");
    }

    /**
     * DWELL_TIME_DN and DWELL_TIME_DELAY_DN share a prefix but are separate keys. Renaming one
     * entry in the properties file does not affect the other.
     */
    static String DWELL_TIME_DN() {
        return NbBundle.getMessage(Bundle.class, "DWELL_TIME_DN");
    }

    static String DWELL_TIME_SD() {
        return NbBundle.getMessage(Bundle.class, "DWELL_TIME_SD");
    }

    static String DWELL_TIME_DELAY_DN() {
        return NbBundle.getMessage(Bundle.class, "DWELL_TIME_DELAY_DN");
    }

    static String DWELL_TIME_DELAY_SD() {
        return NbBundle.getMessage(Bundle.class, "DWELL_TIME_DELAY_SD");
    }

    static String CONNECTION_DELAY_DN() {
        return NbBundle.getMessage(Bundle.class, "CONNECTION_DELAY_DN");
    }

    static String CONNECTION_DELAY_SD() {
        return NbBundle.getMessage(Bundle.class, "CONNECTION_DELAY_SD");
    }

    /**
     * Each upper-case key here is paired with an _SD key in the next method, as with the
     * camel-case keys above.
     */
    static String DEPARTURE_INACCURACY_DN() {
        return NbBundle.getMessage(Bundle.class, "DEPARTURE_INACCURACY_DN");
    }

    static String DEPARTURE_INACCURACY_SD() {
        return NbBundle.getMessage(Bundle.class, "DEPARTURE_INACCURACY_SD");
    }

    /**
     * ESTIMATED_ARRIVAL_DELAY and ESTIMATED_DEPARTURE_DELAY differ from arrivalDelay and
     * departureDelay above, so each pair has its own values.
     */
    static String ESTIMATED_ARRIVAL_DELAY_DN() {
        return NbBundle.getMessage(Bundle.class, "ESTIMATED_ARRIVAL_DELAY_DN");
    }

    static String ESTIMATED_ARRIVAL_DELAY_SD() {
        return NbBundle.getMessage(Bundle.class, "ESTIMATED_ARRIVAL_DELAY_SD");
    }

    static String ESTIMATED_DEPARTURE_DELAY_DN() {
        return NbBundle.getMessage(Bundle.class, "ESTIMATED_DEPARTURE_DELAY_DN");
    }

    static String ESTIMATED_DEPARTURE_DELAY_SD() {
        return NbBundle.getMessage(Bundle.class, "ESTIMATED_DEPARTURE_DELAY_SD");
    }

    /**
     * The private constructor keeps the class from being instantiated, because every member is
     * static.
     */
    private Bundle() {
    }
}
