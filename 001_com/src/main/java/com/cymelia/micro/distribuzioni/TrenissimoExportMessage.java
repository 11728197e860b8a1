package com.cymelia.micro.distribuzioni;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//______________________________________________________________________________
public class TrenissimoExportMessage {

    //--- Public static methods ---

    // Generic messages:

    public static TrenissimoExportMessage genericWarning(Exception e) {
        // Takes only the exception's message, which may be null; the stack trace and exception
        // type are dropped.
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.GENERIC_WARNING, e.getMessage());
    }

    public static TrenissimoExportMessage genericError(Exception e) {
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.GENERIC_ERROR, e.getMessage());
    }

    public static TrenissimoExportMessage genericError(String s) {
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.GENERIC_ERROR, s);
    }

    public static TrenissimoExportMessage genericTrainError(TrenoRiferimento train, String s, Exception e) {
        // The caller's text comes first in the parameter list and the exception message second, so
        // the pattern's placeholders must follow that order.
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.GENERIC_TRAIN_ERROR, s, e.getMessage());
    }

    public static TrenissimoExportMessage genericTrainError(TrenoRiferimento train, String s, String m) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.GENERIC_TRAIN_ERROR, s, m);
    }

    // Connections:

    public static TrenissimoExportMessage noticeStepUpDriver(TrenoRiferimento train1, String driver1, String driver2, int stationCode) {
        // Only train1 is attached to the message; the second driver appears only as text inside
        // the formatted message.
        return new TrenissimoExportMessage(train1, TrenissimoExportMessage$TrenissimoMessageType.NOTICE_STEP_UP_DRIVER, driver1, driver2, stationCode);
    }

    public static TrenissimoExportMessage warningMinConnectionTimeUndefined(String station, String b) {
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.WARNING_MIN_CONNECTION_TIME_UNDEFINED, station, b);
    }

    public static TrenissimoExportMessage warningShortConnection(String station, String a, String b, int aDep, int bArr) {
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.WARNING_SHORT_CONNECTION, station, a, b, aDep, bArr);
    }

    // Stops:

    public static TrenissimoExportMessage warningShortStop(TrenoRiferimento train, String station, String track, int arr, int dep, int minTime) {
        // The train is accepted but not passed on, so this message carries neither a train nor a
        // family, unlike the other train warnings.
        return new TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType.WARNING_SHORT_STOP, station, track, arr, dep, minTime);
    }

    // Functions:

    public static TrenissimoExportMessage warningStationEdgeSideUndefined(
            TrenoRiferimento train, String station, String track, String destLine, int destTrack) {
        // Parameters reach the pattern as station, track, destTrack, destLine, which differs from
        // this method's argument order; indexed placeholders in the pattern must match this order.
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_STATION_EDGE_SIDE_UNDEFINED, station, track, destTrack, destLine);
    }

    // Period:

    public static TrenissimoExportMessage errorMissingOperatingPeriod(TrenoRiferimento train, String name) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_MISSING_OPERATING_PERIOD, name);
    }

    // Paths: 

    public static TrenissimoExportMessage errorEmptyPath(TrenoRiferimento train, String pathName) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_EMPTY_PATH, pathName);
    }

    // Turnback:

    public static TrenissimoExportMessage errorTurnbackAtPass(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TURNBACK_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackAtPass(int family, String station, String track, int passCode) {
        // The family overloads store the id in idFamiglia and leave idTreno null, so a reader can
        // tell which kind of owner the message refers to.
        return new TrenissimoExportMessage(family, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TURNBACK_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackNotOnTrack(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TURNBACK_NOT_ON_TRACK, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTurnbackNotOnTrack(int family, String station, String track, int passCode) {
        return new TrenissimoExportMessage(family, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TURNBACK_NOT_ON_TRACK, station, track, passCode);
    }

    // Trainset:

    public static TrenissimoExportMessage errorInactiveTrain(TrenoRiferimento trainID, String trainset) {
        return new TrenissimoExportMessage(trainID, TrenissimoExportMessage$TrenissimoMessageType.ERROR_INACTIVE_TRAIN, trainset);
    }

    public static TrenissimoExportMessage errorTrainsetChangeAtPass(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TRAINSET_CHANGE_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeAtPass(int family, String station, String track, int passCode) {
        return new TrenissimoExportMessage(family, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TRAINSET_CHANGE_AT_PASS, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeNotOnTrack(TrenoRiferimento train, String station, String track, int passCode) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TRAINSET_CHANGE_NOT_ON_TRACK, station, track, passCode);
    }

    public static TrenissimoExportMessage errorTrainsetChangeNotOnTrack(int family, String station, String track, int passCode) {
        return new TrenissimoExportMessage(family, TrenissimoExportMessage$TrenissimoMessageType.ERROR_TRAINSET_CHANGE_NOT_ON_TRACK, station, track, passCode);
    }

    // Routes, lines and tracks:

    public static TrenissimoExportMessage errorNoValidPaths(TrenoRiferimento train, String trainName) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_NO_VALID_PATHS, trainName);
    }

    public static TrenissimoExportMessage warningLineChange(TrenoRiferimento train, String station, String lines, int pass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_LINE_CHANGE, station, lines, pass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtOrigin(TrenoRiferimento train, String station, String myTracks, int firstSimPass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_AT_ORIGIN, station, myTracks, firstSimPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtOrigin(int trainID, String station, String myTracks, int firstSimPass) {
        // An int argument boxes to Integer and picks the family constructor, so this id is stored
        // as idFamiglia, not idTreno.
        return new TrenissimoExportMessage(trainID, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_AT_ORIGIN, station, myTracks, firstSimPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtDestination(TrenoRiferimento train, String station, String myTracks, int lastPass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_AT_DESTINATION, station, myTracks, lastPass);
    }

    public static TrenissimoExportMessage warningMissingTrackAtDestination(int trainID, String station, String myTracks, int lastPass) {
        return new TrenissimoExportMessage(trainID, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_AT_DESTINATION, station, myTracks, lastPass);
    }

    public static TrenissimoExportMessage warningMissingTrackEnteringSimArea(
            TrenoRiferimento train, String station, String nextStation, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_ENTERING_SIM_AREA, station, nextStation, simPass);
    }

    public static TrenissimoExportMessage warningMissingTrackLeavingSimArea(TrenoRiferimento train, String nextStation, String station, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MISSING_TRACK_LEAVING_SIM_AREA, nextStation, station, simPass);
    }

    public static TrenissimoExportMessage warningSingleEntryInSimArea(
            TrenoRiferimento train, String station, String nextStation, int simPass) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_SINGLE_ENTRY_IN_SIM_AREA, station, nextStation, simPass);
    }

    public static TrenissimoExportMessage warningMultiplePathsInSimArea(TrenoRiferimento train, String destination, String destTracks, int path1, String name1, int path2, String name2, int path3, String name3, int path4) {
        // Up to ten parameters are passed positionally; the pattern decides how many are shown.
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_MULTIPLE_PATHS_IN_SIM_AREA,
                destination, destTracks, path1, name1, path2, name2, path3, name3, path4);
    }

    public static TrenissimoExportMessage warningAllStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_ALL_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    public static TrenissimoExportMessage warningAlternativeStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_ALTERNATIVE_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    public static TrenissimoExportMessage warningSomeStationTracksTooShort(TrenoRiferimento train, String station, String dimensions, int trainLength, int stationLength) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.WARNING_SOME_STATION_TRACKS_TOO_SHORT, station, dimensions, trainLength, stationLength);
    }

    // Materials:

    public static TrenissimoExportMessage errorUnknownStopTimeAtTurnback(TrenoRiferimento train, String station, String tracks, int duration, String trainset) {
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK, station, tracks, duration, trainset);
    }

    public static TrenissimoExportMessage errorUnknownStopTimeAtTurnback(TrenoRiferimento train, String station, String tracks, int duration) {
        // Without a trainset the type switches to the unknown-trainset variant, whose pattern
        // takes one parameter fewer.
        return new TrenissimoExportMessage(train, TrenissimoExportMessage$TrenissimoMessageType.ERROR_UNKNOWN_MIN_STOP_TIME_AT_TURNBACK_UNKNOWN_TRAINSET, station, tracks, duration);
    }

    //--- Static methods for formatting ---

    static String format(String pattern, Object... params) {
        // i counts every placeholder matched, indexed or not, so an unindexed placeholder after
        // "<0:x>" takes params[1], not params[0]. c marks the end of the text already copied.
        int i = 0, c = 0;
        StringBuilder s = new StringBuilder();
        // Matches "<name>" or "<index:name>"; the name is not used here, only the optional index.
        // Recompiled on every call.
        Pattern p = Pattern.compile("<(?:([0-9]+):)?([a-zA-Z]+)>");
        Matcher m = p.matcher(pattern);
        while (m.find()) {
            // Placeholders without an explicit index take the next parameter in order
            Object obj = (m.group(1) == null ? params[i] : params[Integer.parseInt(m.group(1))]);
            // Copies the literal text since the previous placeholder, then the value through
            // String.valueOf semantics.
            s.append(pattern, c, m.start()).append(obj);
            c = m.end();
            i++;
        }
        // Appends any text after the last placeholder; a pattern without placeholders is returned
        // unchanged.
        if (c < pattern.length()) {
            s.append(pattern, c, pattern.length());
        }
        return s.toString();
    }

    /**
     * Produces a readable template by reducing each "<index:name>" to "<name>".
     */
    static String describe(String pattern) {
        int c = 0;
        StringBuilder s = new StringBuilder();
        // This regex needs the colon, so a plain "<name>" placeholder does not match and is copied
        // as it stands; "<:name>" does match.
        Pattern p = Pattern.compile("<([0-9]+)?:([a-zA-Z]+)>");
        Matcher m = p.matcher(pattern);
        while (m.find()) {
            String varName = m.group(2);
            s.append(pattern, c, m.start()).append("<").append(varName).append(">");
            c = m.end();
        }
        if (c < pattern.length()) {
            s.append(pattern, c, pattern.length());
        }
        return s.toString();
    }

    //--- Private fields ---

    private final TrenissimoExportMessage$TrenissimoMessageCategory category;
    private final TrenoRiferimento idTreno;
    private final Integer idFamiglia;
    private final String message;

    //--- Protected constructors ---

    protected TrenissimoExportMessage(TrenissimoExportMessage$TrenissimoMessageType messageType, Object... params) {
        // The message text is formatted once, at construction, so any error in the pattern or
        // parameters surfaces here, not when read.
        this.category = messageType.getCategory();
        this.message = format(messageType.getPattern(), params);
        // At most one of idTreno and idFamiglia is ever set; messages from this constructor carry
        // neither.
        this.idTreno = null;
        this.idFamiglia = null;
    }

    protected TrenissimoExportMessage(TrenoRiferimento idTreno, TrenissimoExportMessage$TrenissimoMessageType messageType, Object... params) {
        this.category = messageType.getCategory();
        this.message = format(messageType.getPattern(), params);
        this.idTreno = idTreno;
        this.idFamiglia = null;
    }

    /**
     * Boxed Integer parameter: int arguments choose this overload rather than the TrenoRiferimento
     * one.
     */
    protected TrenissimoExportMessage(Integer idFamiglia, TrenissimoExportMessage$TrenissimoMessageType messageType, Object... params){
        this.category = messageType.getCategory();
        this.message = format(messageType.getPattern(), params);
        this.idTreno = null;
        this.idFamiglia = idFamiglia;
    }

    //--- Public methods ---

    public TrenissimoExportMessage$TrenissimoMessageCategory getCategory() {
        return category;
    }

    public String getMessage() {
        return this.message;
    }

    public TrenoRiferimento getIDTreno() {
        return idTreno;
    }

    public Integer getIDFamiglia() {
        return idFamiglia;
    }

    @Override
    public String toString() {
        // Same as getMessage, so logging the object prints the formatted text rather than the
        // category.
        return this.message;
    }
}
