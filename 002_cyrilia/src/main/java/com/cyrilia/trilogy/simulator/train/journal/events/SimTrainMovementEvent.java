package com.cyrilia.trilogy.simulator.train.journal.events;

import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryTime;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReference;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

/**
 * Base class for simulated train movement events.
 */
public abstract class SimTrainMovementEvent {

    /**
     * The kinds of movement event. Each concrete subclass passes exactly one of these to the base
     * constructor.
     */
    public enum EventType {
        ARRIVAL, DEPARTURE, PASS, WAITING_FOR_DEPARTURE, READY_TO_START, ALL_CONNECTIONS_ARRIVED
    };
    
    protected final SimTrain train;
    protected final double time;
    protected final MacroTrainActualPathEntry entry;
    protected final EventType eventType;
    protected final OperationControlPoint operationControlPoint;
    /**
     * The type is captured once at construction, so a later change to the entry's type does not
     * show up in getEntryType().
     */
    protected final PathEntryType entryType;

    /**
     * Constructor.
     * 
     * @param train                 Train
     * @param time                  Time
     * @param operationControlPoint Operation control point 
     * @param entry                 Actual path entry
     * @param eventType             Type of event
     */
    protected SimTrainMovementEvent(SimTrain train, double time, OperationControlPoint operationControlPoint,
            MacroTrainActualPathEntry entry, EventType eventType) {
        this.train = train;
        this.time = time;
        this.entry = entry;
        this.eventType = eventType;
        this.operationControlPoint = operationControlPoint;
        // Throws NullPointerException when the entry is null, so every event needs a real path
        // entry.
        this.entryType = entry.getType();
    }

    /**
     * Getter of train.
     * 
     * @return Train
     */
    public SimTrain getTrain() {
        return train;
    }

    /**
     * Getter of actual train course.
     * 
     * @return Actual train course
     */
    public MacroActualTrainCourse getActualTrainCourse() {
        // Same value as getCourse(); both read the train's macro train on each call rather than
        // caching it.
        return train.getMacroTrain();
    }

    /**
     * Getter of time.
     * 
     * @return Time
     */
    public double getTime() {
        return time;
    }

    public OperationControlPoint getOperationControlPoint() {
        return operationControlPoint;
    }

    /**
     * Getter of station code.
     * 
     * @return Station code
     */
    public String getStationCode() {
        // Throws NullPointerException when the control point is null, unlike getStationTrackCode,
        // which returns null instead.
        return operationControlPoint.getMacroStation().getCode();
    }

    /**
     * Getter of station track code.
     * 
     * @return Station track code (optional)
     */
    public String getStationTrackCode() {
        // Only a station track carries a track code; any other control point, or a null one, gives
        // null.
        if (operationControlPoint instanceof MacroStationTrack) {
            return ((MacroStationTrack) operationControlPoint).getCode();
        }
        return null;
    }

    /**
     * Tests if event occurred at a station track.
     * 
     * @return True is event occurred at a station track
     */
    public boolean isAtStationTrack() {
        // Both conditions must hold: the entry has to be flagged as at a station track and the
        // control point has to be one. If either disagrees, the result is false.
        return entry.isAtStationTrack() && operationControlPoint instanceof MacroStationTrack;
    }

    /**
     * Getter of entry index.
     * 
     * @return Entry index
     */
    public int getEntryIndex() {
        return entry.getIndex();
    }

    /**
     * Getter of entry type.
     * 
     * @return Entry type
     */
    public PathEntryType getEntryType() {
        return entryType;
    }

    public MacroTrainActualPathEntry getEntry() {
        return entry;
    }

    public MacroActualTrainCourse getCourse() {
        return train.getMacroTrain();
    }

    /**
     * Getter of event type.
     * 
     * @return Event type
     */
    public EventType getEventType() {
        return eventType;
    }

    /**
     * Getter of train reference.
     * 
     * @return Train reference
     */
    public SimulationTrainReference getTrainReference() {
        return train.getReference();
    }
    
    /**
     * These path entry time accessors pass straight to the live entry, so they reflect the entry's
     * current state rather than its state when the event was raised.
     */
    public Set<PathEntryTime> getPathEntryTimes() {
        return this.entry.getPathEntryTimes();
    }
    
    public Iterable<PathEntryTime> getMeaningfulPathEntryTimes() {
        return this.entry.getMeaningfulPathEntryTimes();
    }
    
    public int getPathEntryTime(TimeType type) {
        return this.entry.getPathEntryTime(type);
    }
}
