/*
 * Tracks the live progress of one train course during a simulation. It copies a planned course
 * with actual path entries and listens to those entries for actual arrival, departure and passing
 * times. Each such event updates the current entry, the current, max and min delay, and the
 * departed and arrived flags. It then fires property changes with null values, so its own
 * listeners re-read the getters. The delay getters return null until the origin has departed.
 * Listening stops on arrival at the destination; clearActualData resets everything and reattaches
 * the listener, and readResolve rebuilds the transient change support.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.AbstractMacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MacroActualTrainCourse extends MacroTrainCourse implements ActualTrain, PropertyChangeListener {

    private boolean departed;
    private boolean arrived;

    /**
     * Delay bookkeeping starts at zero and only becomes visible through the getters once departed
     * is set.
     */
    private transient int currentDelay = 0;
    private transient int maxDelay = 0;
    private transient int minDelay = 0;
    private transient OperationControlPoint maxDelayOCP;
    private transient MacroTrainActualPathEntry currentEntry;
    /**
     * Transient and recreated in readResolve, because it would otherwise be null after
     * deserialization.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);


    public MacroActualTrainCourse(MacroTrainCourse copyFrom) {
        // The planned path is transformed entry by entry into MacroTrainActualPathEntry, so the
        // casts in getOriginEntry, getDestinationEntry, getActualPath and propertyChange hold.
        super(copyFrom, copyFrom.getTrainPath().transform(t -> new MacroTrainActualPathEntry(t)));
        // add listener
        for (MacroTrainPathEntry entry : getTrainPath().getEntries()) {
            entry.addPropertyChangeListener(this);
        }
    }

    /**
     * The caller supplies the path, and its entries must be MacroTrainActualPathEntry instances;
     * otherwise the entry getters and propertyChange fail with ClassCastException.
     */
    public MacroActualTrainCourse(MacroTrainCourse copyFrom, MacroTrainPath trainPath) {
        super(copyFrom, trainPath);
        // add listener
        for (MacroTrainPathEntry entry : getTrainPath().getEntries()) {
            entry.addPropertyChangeListener(this);
        }
    }

    public MacroActualTrainCourse(MacroTrainCourse copyFrom, MacroTrainPath trainPath, Performances performances) {
        super(copyFrom, trainPath, performances);
        // add listener
        for (MacroTrainPathEntry entry : getTrainPath().getEntries()) {
            entry.addPropertyChangeListener(this);
        }
    }

    public MacroActualTrainCourse(MacroTrainCourse copyFrom, Performances performances) {
        super(copyFrom, copyFrom.getTrainPath().transform(t -> new MacroTrainActualPathEntry(t)), performances);
        // add listener
        for (MacroTrainPathEntry entry : getTrainPath().getEntries()) {
            entry.addPropertyChangeListener(this);
        }
    }


    @Override
    public MacroTrainActualPathEntry getOriginEntry() {
        return (MacroTrainActualPathEntry) super.getOriginEntry();
    }

    @Override
    public MacroTrainActualPathEntry getDestinationEntry() {
        return (MacroTrainActualPathEntry) super.getDestinationEntry();
    }

    /**
     * The double cast through the raw type re-types the path as holding actual entries. Nothing is
     * checked here, so a wrong entry type only surfaces when an element is read.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AbstractMacroTrainPath<MacroTrainActualPathEntry> getActualPath() {
        return (AbstractMacroTrainPath<MacroTrainActualPathEntry>) (AbstractMacroTrainPath) getTrainPath();
    }


    /**
     * Identity equality means two copies of the same planned course are never equal and can
     * coexist as keys in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        // with this the Train Courses have unique IDs
        return this == obj;
    }

    @Override
    public int hashCode() {
        // with this the Train Courses have unique IDs
        return System.identityHashCode(this);
    }

    /**
     * Only the actual arrival, departure and passing time properties are handled; any other change
     * fired by an entry is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        MacroTrainActualPathEntry entry = (MacroTrainActualPathEntry) evt.getSource();
        String propertyName = evt.getPropertyName();

        if (propertyName.equals(MacroTrainActualPathEntry.PROP_ACTUAL_ARRIVAL_TIME) || propertyName.equals(MacroTrainActualPathEntry.PROP_ACTUAL_DEPARTURE_TIME) || propertyName.equals(MacroTrainActualPathEntry.PROP_ACTUAL_PASSING_TIME)) {
            // update the current trainset
            if (propertyName.equals(MacroTrainActualPathEntry.PROP_ACTUAL_ARRIVAL_TIME) || propertyName.equals(MacroTrainActualPathEntry.PROP_ACTUAL_DEPARTURE_TIME) || entry.isPass()) {
                currentEntry = entry;
            }
            // Old and new values are both null, so PropertyChangeSupport always delivers these
            // events and listeners must call the getters to learn the new state.
            propertyChangeSupport.firePropertyChange("currentEntry", null, null);
            propertyChangeSupport.firePropertyChange("currentTrainset", null, null);
            propertyChangeSupport.firePropertyChange("currentTrainsetLength", null, null);

            // update the current delay
            Integer delay = entry.getDelay();
            if (delay != null) {
                currentDelay = delay;
                propertyChangeSupport.firePropertyChange("currentDelay", null, null);
                // Interpolated entries update the current delay but never the max or min. For
                // example, after the origin departs 2 late, an interpolated delay of 7 leaves max
                // at 2, and a later real delay of 1 lowers min to 1.
                if (maxDelay < delay && !entry.isInterpolation()) {
                    maxDelayOCP = entry.getActualControlPoint();
                    maxDelay = delay;
                    propertyChangeSupport.firePropertyChange("maxDelay", null, null);
                    propertyChangeSupport.firePropertyChange("maxDelayOCP", null, null);
                }
                if (minDelay > delay && !entry.isInterpolation()) {
                    minDelay = delay;
                    propertyChangeSupport.firePropertyChange("minDelay", null, null);
                }

                // Departure from the origin resets max and min to the origin's departure delay and
                // overrides the comparisons above. Because min starts at 0, this reset is what
                // lets min be positive: a departure delay of 3 sets both max and min to 3.
                if (entry.isOrigin() && entry.isDeparted()) {
                    maxDelay = entry.getDepartureDelay();
                    maxDelayOCP = entry.getActualControlPoint();
                    minDelay = entry.getDepartureDelay();
                    propertyChangeSupport.firePropertyChange("delayAtOrigin", null, null);
                    propertyChangeSupport.firePropertyChange("maxDelay", null, null);
                    propertyChangeSupport.firePropertyChange("maxDelayOCP", null, null);
                    propertyChangeSupport.firePropertyChange("minDelay", null, null);
                } else if (entry.isDestination() && entry.isArrived()) {
                    propertyChangeSupport.firePropertyChange("delayAtDestination", null, null);
                }
            }

            if (entry.isOrigin() && entry.isDeparted()) {
                departed = true;
                propertyChangeSupport.firePropertyChange("departed", null, null);
            }
            // Arrival at the destination detaches this listener from every entry, so later time
            // changes are ignored until clearActualData reattaches it.
            if (entry.isDestination() && entry.isArrived()) {
                arrived = true;
                propertyChangeSupport.firePropertyChange("arrived", null, null);
                // remove listeners
                for (MacroTrainPathEntry e : getTrainPath().getEntries()) {
                    e.removePropertyChangeListener(this);
                }
            }
        }
    }

    public boolean isDeparted() {
        return departed;
    }

    public boolean isArrived() {
        return arrived;
    }

    /**
     * Returns null until departed; otherwise it reads the origin entry each time rather than a
     * stored field.
     */
    public Integer getDelayAtOrigin() {
        if (isDeparted()) {
            return getOriginEntry().getDepartureDelay();
        }

        return null;
    }

    public Integer getDelayAtDestination() {
        if (isArrived()) {
            return getDestinationEntry().getArrivalDelay();
        }

        return null;
    }

    /**
     * Before any actual time arrives, falls back to the origin entry, so the current trainset
     * getters always have an entry to read.
     */
    public MacroTrainActualPathEntry getCurrentEntry() {
        if (currentEntry != null) {
            return currentEntry;
        }

        return getOriginEntry();
    }

    public Trainset getCurrentTrainset() {
        return getCurrentEntry().getOutboundOrInboundTrainset();
    }

    public double getCurrentTrainsetLength() {
        return getCurrentEntry().getOutboundOrInboundTrainset().getLength();
    }

    /**
     * Returns null before departure even though the field holds 0, so callers can tell a course
     * that has not started from one that is on time.
     */
    public Integer getCurrentDelay() {
        if (departed) {
            return currentDelay;
        }

        return null;
    }

    public Integer getMaxDelay() {
        if (departed) {
            return maxDelay;
        }

        return null;
    }

    public Integer getMinDelay() {
        if (departed) {
            return minDelay;
        }

        return null;
    }

    public OperationControlPoint getMaxDelayOCP() {
        if (departed) {
            return maxDelayOCP;
        }

        return null;
    }

    public MacroStation getActualOriginStation() {
        return getOriginEntry().getStation();
    }

    public MacroStation getActualDestinationStation() {
        return getDestinationEntry().getStation();
    }

    /**
     * The listener is detached before each entry's actual data is cleared, so any events fired
     * while clearing are not handled here; it is reattached afterwards.
     */
    public void clearActualData() {
        currentEntry = null;
        departed = false;
        arrived = false;
        maxDelay = 0;
        minDelay = 0;
        maxDelayOCP = null;
        currentDelay = 0;

        // detach listeners
        for (MacroTrainPathEntry e : getTrainPath().getEntries()) {
            e.removePropertyChangeListener(this);
        }

        // clear actual data
        for (MacroTrainActualPathEntry entry : getActualPath().getEntries()) {
            entry.clearActualData();
        }

        // attach listeners
        for (MacroTrainPathEntry e : getTrainPath().getEntries()) {
            e.addPropertyChangeListener(this);
        }

        // inform the listeners to reload the Train state
        propertyChangeSupport.firePropertyChange("currentEntry", null, null);
        propertyChangeSupport.firePropertyChange("currentTrainset", null, null);
        propertyChangeSupport.firePropertyChange("currentTrainsetLength", null, null);
        propertyChangeSupport.firePropertyChange("currentDelay", null, null);
        propertyChangeSupport.firePropertyChange("maxDelay", null, null);
        propertyChangeSupport.firePropertyChange("maxDelayOCP", null, null);
        propertyChangeSupport.firePropertyChange("minDelay", null, null);
        propertyChangeSupport.firePropertyChange("delayAtOrigin", null, null);
        propertyChangeSupport.firePropertyChange("delayAtDestination", null, null);
        propertyChangeSupport.firePropertyChange("departed", null, null);
        propertyChangeSupport.firePropertyChange("arrived", null, null);
    }

    /**
     * super.readResolve runs first, then the change support is recreated empty, so listeners added
     * before serialization are not carried over.
     */
    @Override
    public Object readResolve() {
        super.readResolve();
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    /**
     * Listeners added here receive the null-valued events fired by propertyChange and
     * clearActualData.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

}
