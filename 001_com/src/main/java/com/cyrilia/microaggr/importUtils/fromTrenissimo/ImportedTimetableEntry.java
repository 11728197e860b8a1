/*
 * Parses one timetable row, already split into tokens, into a station stop or pass with arrival
 * and departure times in seconds. Absent times stay null; shift and getStopTime handle either one
 * missing, and the ordering getters fall back to the other time.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import java.util.Objects;

class ImportedTimetableEntry {
    
    private final String stationId;
    private final Integer arrivalTime;
    private final Integer departureTime;
    private final boolean stop;
    private final String trackId;
        
    private static final String trackIdSep = " ";
    private static final String stopString = "stop";
    private static final String passString = "pass";

    /**
     * Seconds per unit, used as multipliers by parseTime.
     */
    private static final int SECS = 1;
    private static final int MINS = 60;
    private static final int HOURS = 3600;
    private static final int DAYS = 86400;
    
    final TrainParser parser;
    
    private ImportedTimetableEntry(TrainParser parser, String stationId, Integer arrivalTime, Integer departureTime, boolean stop, String trackId) {
        this.parser = parser;
        this.stationId = stationId;
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
        this.stop = stop;
        this.trackId = trackId;
    }
    
    /**
     * Token 0 is the station, 1 the track, 2 the stop/pass text and 4 the arrival; token 7, the
     * departure, is read only when at least eight tokens exist. Times are parsed before the stop
     * flag because the flag may be inferred from them.
     */
    public ImportedTimetableEntry(TrainParser parser, String[] lsplit_token) 
            throws TrenissimoParserExceptionForTrain {
        this.parser = parser;
        this.stationId = lsplit_token[0];
        this.trackId = parseTrack(lsplit_token[1]);
        this.arrivalTime = parseTime(lsplit_token[4]);
        this.departureTime = lsplit_token.length >= 8 ? parseTime(lsplit_token[7]) : null;
        this.stop = parseThenInferStop(lsplit_token[2], this.arrivalTime, this.departureTime);
    }
    
    /**
     * Returns a new entry moved by timeOffset seconds, with null times left null; e.g. arrival 100
     * with offset 60 becomes 160.
     */
    final ImportedTimetableEntry shift(int timeOffset){
        return new ImportedTimetableEntry(parser, this.stationId, 
                Objects.nonNull(this.arrivalTime) ? this.arrivalTime + timeOffset : null, 
                Objects.nonNull(this.departureTime) ? this.departureTime + timeOffset : null, 
                this.stop, this.trackId);
    }
            
    /**
     * True when the given entry departs at the same second this one arrives.
     */
    public boolean sameTime(ImportedTimetableEntry tte) {
        return (tte.departureTime.equals(this.arrivalTime));
    }
    
    /**
     * Zero for a pass or when a time is missing; a stop arriving at 100 and departing at 160 gives
     * 60.
     */
    public int getStopTime() {
        return !stop ? 0 : ((Objects.isNull(arrivalTime) || Objects.isNull(departureTime)) ? 0 : departureTime - arrivalTime);
    }
    
    private String parseTrack(String trackUUIDTep) {
        return trackUUIDTep;
    }
    
    /**
     * Matching is case-insensitive and "stop" is tested first, so text containing both words
     * counts as a stop. Failing both words, a departure later than arrival means a stop. With
     * either time missing the row cannot be classified and throws.
     */
    private boolean parseThenInferStop(String stopTxt, Integer arrivalTime, Integer departureTime) 
            throws TrenissimoParserExceptionForTrain{
        if (stopTxt.toLowerCase().contains(stopString)) {
            return true;
        }
        if (stopTxt.toLowerCase().contains(passString)) {
            return false;
        }
        if (Objects.nonNull(arrivalTime) && Objects.nonNull(departureTime)) {
            return departureTime > arrivalTime;
        }
        throw new TrenissimoParserExceptionForTrain (parser, "Impossible to parse stop from " 
                + stopTxt);
    }
    
    /**
     * Empty text gives null. Fields are read as hours, minutes and seconds, so "01:30:15" is 3600
     * + 1800 + 15 = 5415. A four-field value drops the last character of its first field and
     * counts the rest as days. The int cast applies before multiplying, so each field's fraction
     * is truncated.
     */
    private Integer parseTime(String timeStr) throws TrenissimoParserExceptionForTrain{
        // Format string as hh:mm:ss OR a:hh:mm:ss
        if (timeStr.isEmpty()) {
            return null;
        }
        int totTime = 0;
        int[] mults = new int[] {HOURS, MINS, SECS};
        int multIdx = 0;
        int startIdx = 0;
        try {
            String[] timeStrSplit = timeStr.split(":");
            if (timeStrSplit.length > 3) {
                startIdx = 1;
                String numDays = timeStrSplit[0];
                totTime += (int) Double.parseDouble(numDays.substring(0, numDays.length()-1))*DAYS;
            }
            for (int i = startIdx ; i<timeStrSplit.length; i++,multIdx++) {
                totTime+= (int) Double.parseDouble(timeStrSplit[i])*mults[multIdx];
            }
        } catch (NumberFormatException nfe) {
            throw new TrenissimoParserExceptionForTrain (parser, nfe.getMessage());
        }
        return totTime;
    }
    
    public String getStationId() {
        return stationId;
    }

    public Integer getArrivalTime() {
        return arrivalTime;
    }

    public Integer getDepartureTime() {
        return departureTime;
    }

    public boolean isStop() {
        return stop;
    }

    public String getTrackId() {
        return trackId;
    }

    /**
     * Prefers arrival and falls back to departure; getDepartureThenArrival does the reverse.
     */
    final int getArrivalThenDeparture() {
        return Objects.nonNull(arrivalTime) ? arrivalTime : departureTime;
    }
    
    int getDepartureThenArrival() {
        return Objects.nonNull(departureTime) ? departureTime : arrivalTime;
    }
}
