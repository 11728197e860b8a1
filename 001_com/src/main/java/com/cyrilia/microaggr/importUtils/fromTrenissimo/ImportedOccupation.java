/*
 * Records, for one tds identifier, the event times a TrainParser reads, along with the timetable
 * entries and macro edge id attached to it, and links neighbouring occupations into a chain
 * through prev and next references. Setters reject a second value for the same event, station or
 * macro edge, and report it through TrenissimoParserExceptionForTrain tied to the owning parser.
 * After reading, checkReadTimes and checkConsecutionTemporum validate the times. split then cuts
 * one occupation in two at a given second, and getRunTime derives travel time net of timetable
 * stops.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class ImportedOccupation {
    
    private final String tdsId;
    /**
     * Seconds per event. An event missing from the map makes its getter fail when unboxing, so run
     * checkReadTimes before reading lock, occupy, free or unlock.
     */
    private final Map<TrainParser.Event,Integer> times;
    private String macroEdgeUIDD;
    private List <ImportedTimetableEntry> timetableEntries;
    private ImportedOccupation prevOccupation;
    private ImportedOccupation nextOccupation;
    /**
     * True only for the second half created by split; SameReservationBlock.pop uses it to take
     * such fragments along with the occupation popped before them.
     */
    private final boolean fromSplit;
    final TrainParser parser;
    
    public ImportedOccupation(TrainParser parser, String tdsId, boolean fromSplit) {
        this.parser = parser;
        this.times = new HashMap();
        this.macroEdgeUIDD = null;
        this.timetableEntries = new ArrayList();
        this.prevOccupation = null;
        this.nextOccupation = null;
        this.tdsId = tdsId;
        this.fromSplit = fromSplit;
    }
    
    public ImportedOccupation(TrainParser parser, String tdsId) {
        this (parser, tdsId, false);
    }
    
    public String getTdsId() {
        return tdsId;
    }
    
    /**
     * Each event may be set once per occupation; a repeat throws instead of overwriting, so
     * duplicate rows in the input surface as errors.
     */
    public void setEvent(TrainParser.Event event, int seconds) throws TrenissimoParserExceptionForTrain{
        if (times.containsKey(event)) {
            throw new TrenissimoParserExceptionForTrain (parser, 
                    "Tds " + tdsId + ": already set a time for event " + event.name());
        }
        times.put(event, seconds);
    }
    
    /**
     * Requires lock, occupy, free and unlock. headOut is not required here, so its getter depends
     * on setEvent having recorded it.
     */
    void checkReadTimes() throws TrenissimoParserExceptionForTrain{
        for (TrainParser.Event ev: Arrays.asList(TrainParser.Event.lock, 
                        TrainParser.Event.occupy, 
                        TrainParser.Event.free,
                        TrainParser.Event.unlock)) {
            if (! times.containsKey(ev)) {
                throw new TrenissimoParserExceptionForTrain (parser, 
                        "Tds " + tdsId + ": impossible to retrieve " + ev.name() +
                                " time in .occupations file");
            }
        }
    }
    
    private int getTimeForEvent(TrainParser.Event ev) {
        return times.get(ev);
    }
    
    public int getLockTime() {
        return getTimeForEvent(TrainParser.Event.lock);
    }
    
    public int getOccupyTime() {
        return getTimeForEvent(TrainParser.Event.occupy);
    }
    
    public int getFreeTime() {
        return getTimeForEvent(TrainParser.Event.free);
    }
    
    public int getUnlockTime() {
        return getTimeForEvent(TrainParser.Event.unlock);
    }
    
    public int getHeadOutTime () {
        return getTimeForEvent(TrainParser.Event.headOut);
    }

    public String getMacroEdgeUIDD() {
        return macroEdgeUIDD;
    }
    
    /**
     * Only the first non-null value is kept. Passing null leaves the field unset, so a later call
     * still succeeds.
     */
    public void setMacroEdgeUIDD(String macroEdgeID) throws TrenissimoParserExceptionForTrain{
        if (Objects.nonNull(this.macroEdgeUIDD)) {
            throw new TrenissimoParserExceptionForTrain (parser, "Tds " + tdsId + ": already set a macroEdgeUUID!"
            );
        }
        this.macroEdgeUIDD = macroEdgeID;
    }
    
    /**
     * Allows one entry per station id; a second entry for the same station throws and leaves the
     * list unchanged.
     */
    public void addTimetableEntry(ImportedTimetableEntry tte) throws TrenissimoParserExceptionForTrain{
        if (timetableEntries.stream().map(ImportedTimetableEntry::getStationId).anyMatch(s -> s.equals(tte.getStationId()))) {
            throw new TrenissimoParserExceptionForTrain (parser, "Tds " + 
                    tdsId + ": already set a timetableEntry for station " + 
                    tte.getStationId());
        }
        timetableEntries.add(tte);
    }

    /**
     * Returns the live list, so additions made by the caller bypass the per-station check.
     */
    public List<ImportedTimetableEntry> getTimetableEntries() {
        return timetableEntries;
    }

    /**
     * An occupation counts as a timing point as soon as it holds any timetable entry.
     */
    public boolean isTimingPoint() {
        return ! timetableEntries.isEmpty();
    }
    
    /**
     * True only for an occupation with lock and unlock times but neither an occupy nor a free
     * time.
     */
    public boolean isOverlap() {
        return times.containsKey(TrainParser.Event.lock) && 
                times.containsKey(TrainParser.Event.unlock) && 
                ! times.containsKey(TrainParser.Event.occupy) &&
                ! times.containsKey(TrainParser.Event.free);
    }
    
    public ImportedOccupation getPrevOccupation() {
        return prevOccupation;
    }

    /**
     * Links are one-directional: setting this one does not update the other occupation, so callers
     * set both sides.
     */
    public void setPrevOccupation(ImportedOccupation prevOccupation) {
        this.prevOccupation = prevOccupation;
    }

    public ImportedOccupation getNextOccupation() {
        return nextOccupation;
    }

    public void setNextOccupation(ImportedOccupation nextOccupation) {
        this.nextOccupation = nextOccupation;
    }
    
    public boolean hasPrevOccupation () {
        return Objects.nonNull(prevOccupation);
    }
    
    public boolean hasNextOccupation () {
        return Objects.nonNull(nextOccupation);
    }

    final boolean isFromSplit() {
        return fromSplit;
    }
    
    @Override
    public String toString() {
        return tdsId;
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.tdsId);
        hash = 67 * hash + Objects.hashCode(this.times);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImportedOccupation other = (ImportedOccupation) obj;
        if (!Objects.equals(this.tdsId, other.tdsId)) {
            return false;
        }
        if (!Objects.equals(this.times, other.times)) {
            return false;
        }
        return true;
    }
   
    
    /**
     * Enforces lock <= occupy <= headOut <= free <= unlock and reports only the first broken pair;
     * e.g. lock 120 and occupy 90 gives "lock 120 > occ 90". Needs headOut set as well as the four
     * events checkReadTimes requires.
     */
    final void checkConsecutionTemporum() throws TrenissimoParserExceptionForTrain{
        String errore = "";
        if (this.getLockTime() > this.getOccupyTime()) {
            errore = "lock " + this.getLockTime() + " > occ " + this.getOccupyTime();
        } else if (this.getOccupyTime() > this.getHeadOutTime()) {
            errore = "occ " + this.getOccupyTime() + " > headOut " + this.getHeadOutTime();
        } else if (this.getHeadOutTime() > this.getFreeTime()) {
            errore = "headOut " + this.getHeadOutTime() + " > free " + this.getFreeTime();
        } else if (this.getFreeTime() > this.getUnlockTime()) {
            errore = "free " + this.getFreeTime() + " > unlock " + this.getUnlockTime();
        }
        if (! errore.isEmpty()) {
            throw new TrenissimoParserExceptionForTrain (parser, "Consecutio Temporum not consistent in Tds " + 
                    this.tdsId + ": " + errore);
        }
    }

    /**
     * Time from occupy to headOut minus all stop times; e.g. occupy 100, headOut 400 and one stop
     * arriving at 150 and departing at 210 gives 300 - 60 = 240.
     */
    int getRunTime() {
        int tt = this.getHeadOutTime() - this.getOccupyTime() - this.getTimetableEntries().stream()
                .mapToInt(ImportedTimetableEntry::getStopTime).sum();
        return tt;
    }

    /**
     * Accepts a split second within occupy..free inclusive. This occupation keeps its lock and
     * occupy and ends at the split, while the returned fragment starts there. E.g. occupy 100,
     * free 500, unlock 520, split 300: this becomes free = unlock = 300, and the fragment gets
     * lock = occupy = 300, free 500, unlock 520.
     */
    ImportedOccupation split(int splittedTime, String macroEdgeID) throws TrenissimoParserExceptionForTrain {
        if (splittedTime < getOccupyTime()) {
            throw new TrenissimoParserExceptionForTrain (parser, 
                    "Split time lower than Occupy time");
        }
        if (splittedTime > getFreeTime()) {
            throw new TrenissimoParserExceptionForTrain (parser, 
                    "Split time greater than Free time");
        }
        // The fragment gets no headOut time and an empty timetable list; both stay with this
        // occupation.
        ImportedOccupation io2 = new ImportedOccupation(parser, this.tdsId, true);
        io2.times.put(TrainParser.Event.lock, splittedTime);
        io2.times.put(TrainParser.Event.occupy, splittedTime);
        io2.times.put(TrainParser.Event.free, this.getFreeTime());
        io2.times.put(TrainParser.Event.unlock, this.getUnlockTime());
        io2.macroEdgeUIDD = macroEdgeID;
        this.times.put(TrainParser.Event.free, splittedTime);
        this.times.put(TrainParser.Event.unlock, splittedTime);
        return io2;
    }
}
