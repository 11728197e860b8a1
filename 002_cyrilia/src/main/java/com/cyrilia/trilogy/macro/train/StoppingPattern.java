/*
 * Copies each entry of a train's path, in path order, into a private value snapshot, and compares
 * the resulting lists field by field. Two trains yield equal patterns when every position matches
 * on station, outbound track, entry type, trainset and speeds. Stop times are also compared,
 * except where the entry type reports a free departure time. hashCode skips the same fields that
 * equals skips, so equal patterns always hash alike.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class that builds the stopping pattern for a {@link MacroTrain}. Instances
 * compare by value, in order to find equivalent stopping patterns.
 */
public class StoppingPattern {

    /**
     * One snapshot per path entry, in path order. List equality depends on order, so the same
     * stops in a different sequence give unequal patterns.
     */
    private final List<StoppingPatternEntry> entries;

    /**
     * The list is filled once, here. Entries added to the train path later are not reflected in
     * this pattern.
     */
    public StoppingPattern(MacroTrain train) {
        List<MacroTrainPathEntry> pathEntries = train.getTrainPath().getEntries();
        this.entries = new ArrayList<>(pathEntries.size());
        for (MacroTrainPathEntry pathEntry : pathEntries) {
            entries.add(new StoppingPatternEntry(pathEntry));
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // List.hashCode folds in each entry's hash in order, which matches the order-sensitive
        // list equals.
        hash = 67 * hash + Objects.hashCode(this.entries);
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
        final StoppingPattern other = (StoppingPattern) obj;
        if (!Objects.equals(this.entries, other.entries)) {
            return false;
        }
        return true;
    }

    /**
     * Captures the comparable fields of one path entry at construction time, reading them through
     * the entry's getters.
     */
    private static class StoppingPatternEntry {

        protected final MacroStation station;
        protected final MacroEdgeTrack outboundTrack;
        protected final PathEntryType type;
        /**
         * The boxed fields may hold null; Objects.equals and Objects.hashCode treat a null as
         * equal to another null.
         */
        protected final Integer stopTime;
        protected final Integer minimumStopTime;
        protected final Trainset trainset;
        protected final Double plannedSpeed;
        protected final Double maximumSpeed;

        public StoppingPatternEntry(MacroTrainPathEntry pathEntry) {
            this.station = pathEntry.getStation();
            this.outboundTrack = pathEntry.getOutboundTrack();
            this.type = pathEntry.getType();
            this.stopTime = pathEntry.getStopTime();
            this.minimumStopTime = pathEntry.getMinimumStopTime();
            this.trainset = pathEntry.getTrainset();
            this.plannedSpeed = pathEntry.getPlannedSpeed();
            this.maximumSpeed = pathEntry.getMaximumSpeed();
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 79 * hash + Objects.hashCode(this.station);
            hash = 79 * hash + Objects.hashCode(this.outboundTrack);
            hash = 79 * hash + Objects.hashCode(this.type);
            // The stop times are left out of the hash exactly when equals ignores them, so entries
            // that compare equal still hash alike.
            if (!type.isFreeDepartureTime()) {
                hash = 79 * hash + Objects.hashCode(this.stopTime);
                hash = 79 * hash + Objects.hashCode(this.minimumStopTime);
            }
            hash = 79 * hash + Objects.hashCode(this.trainset);
            hash = 79 * hash + Objects.hashCode(this.plannedSpeed);
            hash = 79 * hash + Objects.hashCode(this.maximumSpeed);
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
            final StoppingPatternEntry other = (StoppingPatternEntry) obj;
            if (!Objects.equals(this.station, other.station)) {
                return false;
            }
            if (!Objects.equals(this.outboundTrack, other.outboundTrack)) {
                return false;
            }
            // Enum constants are singletons, so identity comparison is enough here.
            if (this.type != other.type) {
                return false;
            }
            // The type check above guarantees both entries share one type, so testing this side is
            // enough. With a free-departure type, stop times of 60 and 120 still compare equal.
            if (!type.isFreeDepartureTime()) {
                if (!Objects.equals(this.stopTime, other.stopTime)) {
                    return false;
                }
                if (!Objects.equals(this.minimumStopTime, other.minimumStopTime)) {
                    return false;
                }
            }
            if (!Objects.equals(this.trainset, other.trainset)) {
                return false;
            }
            // Double.equals treats 0.0 and -0.0 as different and NaN as equal to NaN, unlike the
            // == operator.
            if (!Objects.equals(this.plannedSpeed, other.plannedSpeed)) {
                return false;
            }
            if (!Objects.equals(this.maximumSpeed, other.maximumSpeed)) {
                return false;
            }
            return true;
        }
    }
}
