/*
 * Declares a dispatcher for a line segment that tracks trains on the line and reports which trains
 * block or are queued. It also answers whether a train can be sent toward a station, returning a
 * set of trains. LineTrain records one train on the line together with the station it came from
 * and its next path entry.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public interface SimLineSegmentDispatcher extends SimEntity {

    public boolean isStationDispatcherEnabled();

    public List<SimTrain> getBlockingTrains(MacroStation origin);

    public List<SimTrain> getBlockingTrains(MacroStation station, SimTrain train);

    public List<LineTrain> getIncomingLineTrains(MacroStation station);

    public List<LineTrain> getOutgoingLineTrains(MacroStation stationA);

    public Set<SimTrain> getQueuedBlockingTrains(SimTrain train);

    public Set<SimTrain> canSendTrain(SimTrain train, MacroTrainActualPathEntry entry, MacroStation station);

    public Set<SimTrain> canSendTrainAfter(SimTrain firstTrain, MacroTrainActualPathEntry entry,
            Set<SimTrain> trainsWithPositionControlRequired, MacroStation station);

    public boolean isTrainQueued(SimTrain train);

    public void stackTrain(SimTrain train);

    public void removeIncomingTrain(SimTrain train, MacroStation origin);

    public boolean containsEdgeTrack(MacroEdgeTrack line);

    /**
     * Equality and hashing use only the train and the origin station, so two records that differ
     * only in next path entry are equal and collapse in sets.
     */
    public static class LineTrain {

        private final SimTrain train;
        /**
         * Excluded from equals and hashCode.
         */
        private final MacroTrainActualPathEntry nextPathEntry;
        private final MacroStation fromStation;

        public LineTrain(SimTrain train, MacroTrainActualPathEntry nextPathEntry, MacroStation fromStation) {
            this.train = train;
            this.nextPathEntry = nextPathEntry;
            this.fromStation = fromStation;
        }

        public SimTrain getTrain() {
            return train;
        }

        public MacroTrainActualPathEntry getPathEntry() {
            return nextPathEntry;
        }

        public MacroStation getFromStation() {
            return fromStation;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Uses exact class comparison, so a subclass instance never equals a LineTrain.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final LineTrain other = (LineTrain) obj;
            if (!Objects.equals(this.train, other.train)) {
                return false;
            }
            if (!Objects.equals(this.fromStation, other.fromStation)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, keeping the two consistent; Objects.hashCode
            // hashes a null field as zero.
            int hash = 5;
            hash = 11 * hash + Objects.hashCode(this.getTrain());
            hash = 11 * hash + Objects.hashCode(this.getFromStation());
            return hash;
        }

        @Override
        public String toString() {
            // Prints the train, then @, then the origin station.
            return train + "@" + fromStation;
        }

    }
}
