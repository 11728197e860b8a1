/*
 * Builds the notices, warnings and errors produced by a timetable export as immutable objects that
 * each hold a category, a finished message string and, optionally, a train reference or an integer
 * family id. Each static factory picks a TrenissimoMessageType and passes its arguments to a
 * constructor. The constructor takes the category from that type and renders the type's
 * placeholder pattern with format. The category in turn holds a level and a display title.
 * describe strips the position indices from a pattern to give a readable template.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//______________________________________________________________________________
public class TrenissimoExportMessage {

    //--- Public static methods ---

    // Generic messages:

    public static TrenissimoExportMessage genericWarning(Exception e) {
        // The exception's message is the only placeholder value; if getMessage() returns null,
        // StringBuilder.append writes the text "null" into the message, and a null exception
        // throws NullPointerException here.
        return new TrenissimoExportMessage(TrenissimoMessageType.GENERIC_WARNING, e.getMessage());
    }

    /**
     * Same single-placeholder rendering as genericWarning, but filed under the ERROR_OTHER
     * category instead of WARNING_OTHER.
     */
    public static TrenissimoExportMessage genericError(Exception e) {
        return new TrenissimoExportMessage(TrenissimoMessageType.GENERIC_ERROR, e.getMessage());
    }

    /**
     * For callers with no exception; since the pattern is just <0:message>, s becomes the whole
     * message unchanged.
     */
    public static TrenissimoExportMessage genericError(String s) {
        return new TrenissimoExportMessage(TrenissimoMessageType.GENERIC_ERROR, s);
    }

    /**
     * The train reference is kept in idTreno and is not a format parameter, so s fills <0:train>
     * and the exception text fills <1:error>: s = "R 12" with message "timeout" gives "Error
     * writing train R 12 timetable: timeout".
     */
    public static TrenissimoExportMessage genericTrainError(TrenoRiferimento train, String s, Exception e) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.GENERIC_TRAIN_ERROR, s, e.getMessage());
    }

    /**
     * Variant that takes the error text m directly instead of reading it from an exception.
     */
    public static TrenissimoExportMessage genericTrainError(TrenoRiferimento train, String s, String m) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.GENERIC_TRAIN_ERROR, s, m);
    }

    // Connections:

    public static TrenissimoExportMessage noticeStepUpDriver(TrenoRiferimento train1, String driver1, String driver2, int stationCode) {
        return new TrenissimoExportMessage(train1, TrenissimoMessageType.NOTICE_STEP_UP_DRIVER, driver1, driver2, stationCode);
    }

    public static TrenissimoExportMessage warningMinConnectionTimeUndefined(String station, String b) {
        return new TrenissimoExportMessage(TrenissimoMessageType.WARNING_MIN_CONNECTION_TIME_UNDEFINED, station, b);
    }

    public static TrenissimoExportMessage warningShortConnection(String station, String a, String b, int aDep, int bArr) {
        return new TrenissimoExportMessage(TrenissimoMessageType.WARNING_SHORT_CONNECTION, station, a, b, aDep, bArr);
    }

    // Stops:

    public static TrenissimoExportMessage warningShortStop(TrenoRiferimento train, String station, String track, int arr, int dep, int minTime) {
        return new TrenissimoExportMessage(TrenissimoMessageType.WARNING_SHORT_STOP, station, track, arr, dep, minTime);
    }

    // Functions:

    public static TrenissimoExportMessage warningStationEdgeSideUndefined(
            TrenoRiferimento train, String station, String track, String destLine, int destTrack) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_STATION_EDGE_SIDE_UNDEFINED, station, track, destTrack, destLine);
    }

    // Period:

    public static TrenissimoExportMessage errorMissingOperatingPeriod(TrenoRiferimento train, String name) {
        // name is the only value the pattern reads (<0:train>); the train reference goes to
        // getIDTreno.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_MISSING_OPERATING_PERIOD, name);
    }

    // Paths: 

    public static TrenissimoExportMessage errorEmptyPath(TrenoRiferimento train, String pathName) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_EMPTY_PATH, pathName);
    }

    // Turnback:

    public static TrenissimoExportMessage errorTurnbackAtPass(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_TURNBACK_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackAtPass(int family, String station, String track, int passCode) {
        // The int family is boxed to Integer, so overload resolution picks the family-keyed
        // constructor; the message then carries idFamiglia and getIDTreno returns null.
        return new TrenissimoExportMessage(family, TrenissimoMessageType.ERROR_TURNBACK_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackNotOnTrack(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_TURNBACK_NOT_ON_TRACK, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackNotOnTrack(int family, String station, String track, int passCode) {
        // Same boxing rule as the family overload of errorTurnbackAtPass: the message is keyed by
        // family, not by train.
        return new TrenissimoExportMessage(family, TrenissimoMessageType.ERROR_TURNBACK_NOT_ON_TRACK, station, track, passCode);
    }

    // Trainset:

    public static TrenissimoExportMessage errorInactiveTrain(TrenoRiferimento trainID, String trainset) {
        return new TrenissimoExportMessage(trainID, TrenissimoMessageType.ERROR_INACTIVE_TRAIN, trainset);
    }

    public static TrenissimoExportMessage errorTrainsetChangeAtPass(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_TRAINSET_CHANGE_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeAtPass(int family, String station, String track, int passCode) {
        // Family-keyed twin of the train overload above; only the stored id differs, the rendered
        // text is built the same way.
        return new TrenissimoExportMessage(family, TrenissimoMessageType.ERROR_TRAINSET_CHANGE_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeNotOnTrack(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_TRAINSET_CHANGE_NOT_ON_TRACK, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeNotOnTrack(int family, String station, String track, int passCode) {
        return new TrenissimoExportMessage(family, TrenissimoMessageType.ERROR_TRAINSET_CHANGE_NOT_ON_TRACK, station, track, passCode);
    }

    // Routes, lines and tracks:

    public static TrenissimoExportMessage errorNoValidPaths(TrenoRiferimento train, String trainName) {
        // The train's name is passed as a separate string because the reference itself never
        // reaches format.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_NO_VALID_PATHS, trainName);
    }

    public static TrenissimoExportMessage warningLineChange(TrenoRiferimento train, String station, String lines, int pass) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_LINE_CHANGE, station, lines, pass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtOrigin(TrenoRiferimento train, String station, String myTracks, int firstSimPass) {
        // The pattern reads only <0:train>, so station fills it and myTracks and firstSimPass are
        // carried but never printed, since format ignores unreferenced params.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_MISSING_TRACK_AT_ORIGIN, station, myTracks, firstSimPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtOrigin(int trainID, String station, String myTracks, int firstSimPass) {
        // trainID is boxed to Integer and so is stored through the family-keyed constructor:
        // getIDFamiglia returns it and getIDTreno returns null.
        return new TrenissimoExportMessage(trainID, TrenissimoMessageType.WARNING_MISSING_TRACK_AT_ORIGIN, station, myTracks, firstSimPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtDestination(TrenoRiferimento train, String station, String myTracks, int lastPass) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_MISSING_TRACK_AT_DESTINATION, station, myTracks, lastPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtDestination(int trainID, String station, String myTracks, int lastPass) {
        return new TrenissimoExportMessage(trainID, TrenissimoMessageType.WARNING_MISSING_TRACK_AT_DESTINATION, station, myTracks, lastPass);
    }

    public static TrenissimoExportMessage warningMissingTrackEnteringSimArea(
            TrenoRiferimento train, String station, String nextStation, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_MISSING_TRACK_ENTERING_SIM_AREA, station, nextStation, simPass);
    }

    public static TrenissimoExportMessage warningMissingTrackLeavingSimArea(TrenoRiferimento train, String nextStation, String station, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_MISSING_TRACK_LEAVING_SIM_AREA, nextStation, station, simPass);
    }

    public static TrenissimoExportMessage warningSingleEntryInSimArea(
            TrenoRiferimento train, String station, String nextStation, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_SINGLE_ENTRY_IN_SIM_AREA, station, nextStation, simPass);
    }

    public static TrenissimoExportMessage warningMultiplePathsInSimArea(TrenoRiferimento train, String destination, String destTracks, int path1, String name1, int path2, String name2, int path3, String name3, int path4) {
        // format reads only indices 0, 3, 4, 5 and 6 of these nine values; the values at 1, 2, 7
        // and 8 never appear in the text.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_MULTIPLE_PATHS_IN_SIM_AREA,
                destination, destTracks, path1, name1, path2, name2, path3, name3, path4);
    }

    public static TrenissimoExportMessage warningAllStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        // These three factories differ only in the message type, which selects the wording for
        // all, alternative or some tracks too short; all three share the WARNING_LONG_TRAINSET
        // category and the same four params.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_ALL_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    public static TrenissimoExportMessage warningAlternativeStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_ALTERNATIVE_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    public static TrenissimoExportMessage warningSomeStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.WARNING_SOME_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    // Materials:

    public static TrenissimoExportMessage errorUnknownStopTimeAtTurnback(TrenoRiferimento train, String station, String tracks, int duration, String trainset) {
        // When the trainset is known, its type's pattern reads trainset as the fourth value
        // (<3:trainset>), after station, tracks and duration.
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK, station, tracks, duration, trainset);
    }

    /**
     * With no trainset, the ..._UNKNOWN_TRAINSET type is chosen instead; its pattern references
     * only indices 0 to 2, so duration is the last value it can use.
     */
    public static TrenissimoExportMessage errorUnknownStopTimeAtTurnback(TrenoRiferimento train, String station, String tracks, int duration) {
        return new TrenissimoExportMessage(train, TrenissimoMessageType.ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK_UNKNOWN_TRAINSET, station, tracks, duration);
    }

    //--- Static methods for formatting ---

    static String format(String pattern, Object... params) {
        // i counts every placeholder matched so far; c marks the end of the previous match, where
        // the next run of literal text starts.
        int i = 0, c = 0;
        StringBuilder s = new StringBuilder();
        // A placeholder is <name> or <index:name>; the name is only a label and is never read
        // here. The regex is compiled again on every call.
        Pattern p = Pattern.compile("<(?:([0-9]+):)?([a-zA-Z]+)>");
        Matcher m = p.matcher(pattern);
        while (m.find()) {
            // Placeholders without an explicit index take the next parameter in order
            Object obj = (m.group(1) == null ? params[i] : params[Integer.parseInt(m.group(1))]);
            // Copies the literal text since the last placeholder, then the value through
            // append(Object), which uses String.valueOf, so a null param prints "null":
            // format("Train <0:train> at <1:station>", "R1", "Roma") yields "Train R1 at Roma".
            s.append(pattern, c, m.start()).append(obj);
            c = m.end();
            i++;
        }
        // Copies the tail after the last placeholder; with no placeholders c stays 0 and the whole
        // pattern is returned, and any params not referenced are simply ignored.
        if (c < pattern.length()) {
            s.append(pattern, c, pattern.length());
        }
        return s.toString();
    }

    static String describe(String pattern) {
        int c = 0;
        StringBuilder s = new StringBuilder();
        // Here the colon is required, so only <index:name> and <:name> match; a bare <name> is not
        // matched and passes through as literal text, which is already in the output form.
        Pattern p = Pattern.compile("<([0-9]+)?:([a-zA-Z]+)>");
        Matcher m = p.matcher(pattern);
        while (m.find()) {
            String varName = m.group(2);
            // Each match becomes <name> with its index dropped: "Train <0:train> at <1:station>"
            // turns into "Train <train> at <station>".
            s.append(pattern, c, m.start()).append("<").append(varName).append(">");
            c = m.end();
        }
        if (c < pattern.length()) {
            s.append(pattern, c, pattern.length());
        }
        return s.toString();
    }

    //--- Private fields ---

    private final TrenissimoMessageCategory category;
    /**
     * At most one of idTreno and idFamiglia is non-null, because each constructor sets one of them
     * or neither; both are null for messages tied to no train.
     */
    private final TrenoRiferimento idTreno;
    private final Integer idFamiglia;
    /**
     * Rendered once at construction, so getMessage and toString return the same fixed string
     * however often they are called.
     */
    private final String message;

    //--- Protected constructors ---

    protected TrenissimoExportMessage(TrenissimoMessageType messageType, Object... params) {
        // Only the type's category and its rendered pattern are kept, not the type itself;
        // placeholder index 0 is the first vararg.
        this.category = messageType.getCategory();
        this.message = format(messageType.getPattern(), params);
        this.idTreno = null;
        this.idFamiglia = null;
    }

    protected TrenissimoExportMessage(TrenoRiferimento idTreno, TrenissimoMessageType messageType, Object... params) {
        this.category = messageType.getCategory();
        // idTreno is kept apart from params, so a pattern's <0:...> refers to the first vararg and
        // never to the train reference.
        this.message = format(messageType.getPattern(), params);
        this.idTreno = idTreno;
        this.idFamiglia = null;
    }

    protected TrenissimoExportMessage(Integer idFamiglia, TrenissimoMessageType messageType, Object... params){
        this.category = messageType.getCategory();
        this.message = format(messageType.getPattern(), params);
        this.idTreno = null;
        // Reached when an int or Integer comes first, as in the family-keyed factories; a null
        // idFamiglia would make getIDFamiglia indistinguishable from a message with no id.
        this.idFamiglia = idFamiglia;
    }

    //--- Public methods ---

    public TrenissimoMessageCategory getCategory() {
        return category;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Returns null for messages built without a train, including generic and family-keyed ones.
     */
    public TrenoRiferimento getIDTreno() {
        return idTreno;
    }

    /**
     * Boxed Integer so that messages without a family can return null.
     */
    public Integer getIDFamiglia() {
        return idFamiglia;
    }

    /**
     * Returns the same text as getMessage, so a message can be printed or concatenated directly.
     */
    @Override
    public String toString() {
        return this.message;
    }

    //--- Nested types ---

    /** An enumerated data type with all the possible message categories. */
    @SuppressWarnings("SpellCheckingInspection")
    public enum TrenissimoMessageCategory {

        /**
         * Each constant pairs a level with a title; toString returns the title, so printing
         * WARNING_CONNECTION yields "Warning: connection".
         */
        NOTICE_STEP_UP_DRIVER(TrenissimoMessageLevel.NOTICE, "Notice: step-up driver"),

        WARNING_CONNECTION(TrenissimoMessageLevel.WARNING, "Warning: connection"),
        WARNING_STOP_TIME(TrenissimoMessageLevel.WARNING, "Warning: stop time"),
        WARNING_OTHER(TrenissimoMessageLevel.WARNING, "Warning: other"),
        WARNING_LONG_TRAINSET(TrenissimoMessageLevel.WARNING, "Warning: trainsets too long"),
        WARNING_INCOMPLETE_STATION_LAYOUT(TrenissimoMessageLevel.WARNING, "Warning: incomplete station layout"),
        WARNING_MISSING_TRACK(TrenissimoMessageLevel.WARNING, "Warning: missing track (origin, destination, turnback, trainset change)"),
        WARNING_UNFEASIBLE_PATH(TrenissimoMessageLevel.WARNING, "Warning: train with unfeasible itinerary in the sim area"),
        WARNING_LINE_CHANGE(TrenissimoMessageLevel.WARNING, "Warning: invalid line change"),

        /**
         * Several message types can share one category: ERROR_MISSING_OPERATING_PERIOD,
         * ERROR_EMPTY_PATH and ERROR_NO_VALID_PATHS all map to ERROR_INVALID_TRAIN.
         */
        ERROR_INVALID_TRAIN(TrenissimoMessageLevel.ERROR, "Error: trains with invalid data"),
        ERROR_INACTIVE_TRAIN(TrenissimoMessageLevel.ERROR, "Error: inactive train"),
        ERROR_TURNBACK(TrenissimoMessageLevel.ERROR, "Error: invalid turnback"),
        ERROR_TRAINSET_CHANGE(TrenissimoMessageLevel.ERROR, "Error: invalid trainset change"),
        ERROR_MIN_STOP_TIME(TrenissimoMessageLevel.ERROR, "Error: minimum stop time"),
        ERROR_OTHER(TrenissimoMessageLevel.ERROR, "Error: other");

        //--- Private fields ---
        private final TrenissimoMessageLevel level;
        private final String title;

        //--- Private constructor ---
        TrenissimoMessageCategory(TrenissimoMessageLevel level, final String title) {
            this.level = level;
            this.title = title;
        }

        @Override
        public String toString() {
            return this.title;
        }

        //--- Public methods ---

        public boolean isErrorMessage() {
            // These three tests delegate to the level, so only the level passed with each constant
            // decides their answers.
            return this.level.isError();
        }

        public boolean isWarningMessage() {
            return this.level.isWarning();
        }

        public boolean isNoticeMessage() {
            return this.level.isNotice();
        }

        public TrenissimoMessageLevel getLevel() {
            return this.level;
        }

        public String getTitle() {
            return this.title;
        }
    }

    /**
     * Each constant binds one category to a pattern that format fills; indices select positions in
     * the factory's params, and the words after the colon are labels shown by describe.
     */
    public enum TrenissimoMessageType {
      /**
       * <0:message> copies the caller's text through as the whole message.
       */
      GENERIC_WARNING(
          TrenissimoMessageCategory.WARNING_OTHER, 
          "<0:message>"),
      GENERIC_ERROR(
          TrenissimoMessageCategory.ERROR_OTHER, 
          "<0:message>"),
      GENERIC_TRAIN_ERROR(
          TrenissimoMessageCategory.ERROR_OTHER, 
          "Error writing train <0:train> timetable: <1:error>"),
      NOTICE_STEP_UP_DRIVER(
          TrenissimoMessageCategory.NOTICE_STEP_UP_DRIVER, 
          "Step-up driver required for train <0:train> at <1:station> (#<2:pos>)"),
      WARNING_MIN_CONNECTION_TIME_UNDEFINED(
          TrenissimoMessageCategory.WARNING_CONNECTION, 
          "Trains <0:trains> have an undefined minimum connection time at <1:station>"),
      WARNING_SHORT_CONNECTION(
          TrenissimoMessageCategory.WARNING_CONNECTION, 
          "Planned connection time between trains <0:firstTrain> and <1:secondTrain> at station <2:station> is <3:plannedConnectionTime> seconds, that is less than the minimum connection time (<4:minimumConnectionTime> seconds)"),
      WARNING_SHORT_STOP(
          TrenissimoMessageCategory.WARNING_STOP_TIME, 
          "Planned stop time of train <0:train> at station <1:station> (#<2:pos>) is <3:plannedStopTime> seconds, that is less than the minimum stop time (<4:minimumStopTime> seconds)"),
      WARNING_STATION_EDGE_SIDE_UNDEFINED(
          TrenissimoMessageCategory.WARNING_INCOMPLETE_STATION_LAYOUT, 
          "In station <1:station>, edge <3:edge> has no position set, but it is used by train <0:train> (#<2:pos>). The build of the simulation could fail if the train turns back there"),
      WARNING_LINE_CHANGE(
          TrenissimoMessageCategory.WARNING_LINE_CHANGE, 
          "Train <0:train> changes line at <1:station> (#<2:pos>), which is neither a station nor a junction"),
      WARNING_MISSING_TRACK_AT_ORIGIN(
          TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
          "Train <0:train> has no station track defined at origin"),
      WARNING_MISSING_TRACK_AT_DESTINATION(
          TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
          "Train <0:train> has no station track defined at destination"),
      WARNING_MISSING_TRACK_ENTERING_SIM_AREA(
          TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
          "Train <0:train> has no station track defined entering the simulation area at <1:station> (#<2:pos>)"),
      WARNING_MISSING_TRACK_LEAVING_SIM_AREA(
          TrenissimoMessageCategory.WARNING_MISSING_TRACK, 
          "Train <0:train> has no station track defined leaving the simulation area at <1:station> (#<2:pos>)"),
      WARNING_SINGLE_ENTRY_IN_SIM_AREA(
          TrenissimoMessageCategory.WARNING_UNFEASIBLE_PATH,  
          "Train <0:train> has only one entry in the simulation area, at <1:station> (#<2:pos>). It could be skipped in the simulation. Please check the simulation area"),
      /**
       * This pattern skips indices 1 and 2, so those params are never printed even when passed.
       */
      WARNING_MULTIPLE_PATHS_IN_SIM_AREA(
          TrenissimoMessageCategory.WARNING_UNFEASIBLE_PATH,  
          "Train <0:train> leaves the simulation area at <3:firstExitStation> (#<4:firstExitPos>) then re-enter the simulation area at <5:secondEntryStation> (#<6:secondEntryPos>). It could be simulated only partially. Please check the simulation area"),
      ERROR_INACTIVE_TRAIN(
          TrenissimoMessageCategory.ERROR_INACTIVE_TRAIN,
          "Train <0:train> is not active and will be skipped"),
      ERROR_MISSING_OPERATING_PERIOD(
          TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
          "Train <0:train> is missing the operating period in its first entry"),
      ERROR_EMPTY_PATH(
          TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
          "Train <0:train> has an empty path and will be skipped"),
      ERROR_NO_VALID_PATHS(
          TrenissimoMessageCategory.ERROR_INVALID_TRAIN,
          "Train <0:train> does not have any valid path and will be skipped"), 
      ERROR_TRAINSET_CHANGE_AT_PASS(
          TrenissimoMessageCategory.ERROR_TRAINSET_CHANGE,
          "Invalid trainset change at <1:station> (#<2:pos>) for train <0:train>: the train does not stop"),
      ERROR_TRAINSET_CHANGE_NOT_ON_TRACK(
          TrenissimoMessageCategory.ERROR_TRAINSET_CHANGE,
          "Invalid trainset change at <1:station> (#<2:pos>) for train <0:train>: the train does not stop on a station track"),
      ERROR_TURNBACK_AT_PASS(
          TrenissimoMessageCategory.ERROR_TURNBACK, 
          "Invalid turnback at <1:station> (#<2:pos>) for train <0:train>: the train does not stop"),
      ERROR_TURNBACK_NOT_ON_TRACK(
          TrenissimoMessageCategory.ERROR_TURNBACK, 
          "Invalid turnback at <1:station> (#<2:pos>) for train <0:train>: the train does not stop on a station track"),
      /**
       * The two minimum-stop-time types split on whether a trainset is known; only this one has a
       * <3:trainset> placeholder, so its factory passes four values.
       */
      ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK(
          TrenissimoMessageCategory.ERROR_MIN_STOP_TIME, 
          "Train <0:train> has trainset <3:trainset> defined at <1:station> (#<2:pos>), which has no minimum turnback time defined"),
      ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK_UNKNOWN_TRAINSET(
          TrenissimoMessageCategory.ERROR_MIN_STOP_TIME, 
          "Train <0:train> has no trainset defined at <1:station> (#<2:pos>), unable to determine the minimum turnback time"),
      WARNING_ALL_STATION_TRACKS_TOO_SHORT(
          TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
          "All tracks at <1:station> (#<2:pos>) are too short for train <0:train> to stop. Train will use the first of default tracks, with no alternative track available. Trainset length: <3:length>m"),
      WARNING_ALTERNATIVE_STATION_TRACKS_TOO_SHORT(
          TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
          "All alternative tracks at <1:station> (#<2:pos>) are too short for train <0:train> to stop. Train will use the first of default tracks that is long enough, with no alternative track available. Trainset length: <3:length>m"),
      WARNING_SOME_STATION_TRACKS_TOO_SHORT(
          TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
          "Some tracks at <1:station> (#<2:pos>) are too short for train <0:train>. Train will only be allowed to use long enough tracks. Trainset length: <3:length>m"),
      /**
       * Indices 4 and 5 take the planned and chosen tracks, so any call that builds this type must
       * pass at least six params or format throws.
       */
      WARNING_PLANNED_TRACK_TOO_SHORT(
          TrenissimoMessageCategory.WARNING_LONG_TRAINSET, 
          "The planned track <4:plannedTrack> at station <1:station> (#<2:pos>) is too short for train <0:train> to stop. Train will use the first of default tracks that is long enough, <5:chosenTrack>. Trainset length: <3:length>m")
      ;
  
      private final TrenissimoMessageCategory category;
      private final String pattern;
  
      private TrenissimoMessageType(TrenissimoMessageCategory category, String pattern) {
        this.category = category;
        this.pattern = pattern;
      }

      public TrenissimoMessageCategory getCategory() {
        return category;
      }

      public String getPattern() {
        return pattern;
      }
  
      /**
       * Gives the pattern with indices stripped, for example "Step-up driver required for train
       * <train> at <station> (#<pos>)" for NOTICE_STEP_UP_DRIVER.
       */
      public String getPatternDescription() {
        return TrenissimoExportMessage.describe(pattern);
      }

    }
}
