/*
 * Links two actual path entries as a path edge and keeps them typed, so the getters return the
 * actual entry type without casts. Equality and the hash code depend only on the origin and
 * destination entries, not on the track or index passed to the parent. Two edges between the same
 * entries are therefore equal.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;

import java.util.Objects;

public class MacroTrainActualPathEdge extends MacroTrainPathEdge {
    private final MacroTrainActualPathEntry originActualEntry;
    private final MacroTrainActualPathEntry destinationActualEntry;

    /**
     * A copy constructor
     *
     * @param copyFrom
     */
    public MacroTrainActualPathEdge(MacroTrainActualPathEdge copyFrom) {
        // The copy shares the same entry objects as the source edge.
        super(copyFrom);
        this.originActualEntry = copyFrom.originActualEntry;
        this.destinationActualEntry = copyFrom.destinationActualEntry;
    }

    public MacroTrainActualPathEdge(MacroTrainActualPathEntry origin, MacroTrainActualPathEntry destination, MacroEdgeTrack track, int index) {
        super(origin, destination, track, index);
        this.originActualEntry = origin;
        this.destinationActualEntry = destination;
    }

    @Override
    public MacroTrainActualPathEntry getOriginEntry() {
        return originActualEntry;
    }

    @Override
    public MacroTrainActualPathEntry getDestinationEntry() {
        return destinationActualEntry;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The hash combines origin and destination with multiplier 53, consistent with equals,
        // which compares only these two fields.
        hash = 53 * hash + Objects.hashCode(this.originActualEntry);
        hash = 53 * hash + Objects.hashCode(this.destinationActualEntry);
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
        // An exact class match is required, so an instance of a subclass is never equal to an
        // instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MacroTrainActualPathEdge other = (MacroTrainActualPathEdge) obj;
        if (!Objects.equals(this.originActualEntry, other.originActualEntry)) {
            return false;
        }
        if (!Objects.equals(this.destinationActualEntry, other.destinationActualEntry)) {
            return false;
        }
        return true;
    }

}
