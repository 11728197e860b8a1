/*
 * Orders trains by when they depart a given station. The key for a train is the departure time of
 * the first entry in its path whose station code matches and which is a departure, or null when no
 * such entry exists. Equality and hash depend only on the station code, so two sorters for the
 * same station are interchangeable.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.Objects;

public class DepartureTimeAtStationTrainSorter implements MacroTrainSorter {
    public DepartureTimeAtStationTrainSorter(String stationCode) {
        // Rejects a null or empty code with IllegalArgumentException, so extractKey can compare
        // codes without a null check.
        Preconditions.checkArgument(stationCode != null && !stationCode.isEmpty(), "StationCode can't be null or empty");

        this.stationCode = stationCode;
    }

    @Override
    public Comparable extractKey(MacroTrain train) {
        Iterator<MacroTrainPathEntry> iterator = train.getTrainPath().getAllEntries().iterator();

        while (iterator.hasNext()) {
            MacroTrainPathEntry entry = iterator.next();

            // A matching entry that is not a departure is skipped. For example, if a path has an
            // arrival-only entry at the station and then a departing entry there, the loop returns
            // the later departure time.
            if (entry.getStation().getCode().equals(stationCode)) {
                if (entry.isDeparture()) {
                    return entry.getDepartureTime();
                }
            }
        }

        // no departure from the station
        return null;
    }

    @Override
    public String toString() {
        return String.format("departure time from %s", stationCode);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash mixes in only stationCode, which keeps it consistent with equals.
        hash = 37 * hash + Objects.hashCode(this.stationCode);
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
        final DepartureTimeAtStationTrainSorter other = (DepartureTimeAtStationTrainSorter) obj;
        if (!Objects.equals(this.stationCode, other.stationCode)) {
            return false;
        }
        return true;
    }

    private final String stationCode;
}
