package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stores the trains queued for entering a station, keeping for each train a
 * FIFO list of the path entries it is queued with.
 *
 * A train may be queued more than once, for example when it reaches the same
 * station again.
 */
public class TrainsEnteringStation {

    private final LinkedHashMap<SimTrain, LoopTrainDataImpl> queuedTrains = new LinkedHashMap<>();

    /**
     * Takes one queued occurrence: returns a copy of the data as it was, then drops the first
     * entry and removes the train once none are left.
     */
    public LoopTrainData trainInvolvedStation(SimTrain train) {
        LoopTrainDataImpl nData = queuedTrains.get(train);
        if (nData == null) {
            return null;
        }
        // The copy keeps the returned data unchanged by the removal below.
        LoopTrainDataImpl ret = new LoopTrainDataImpl(nData);
        nData.decreaseTimes();
        if (nData.getTimes() <= 0) {
            queuedTrains.remove(train);
        }
        return ret;
    }

    /**
     * Checks whether the specified train is in the queue, and if so returns the
     * queue information.
     *
     * @param train the train
     * @return the queue data of the train, or null if the train is not queued
     */
    public LoopTrainData isInQueue(SimTrain train) {
        LoopTrainDataImpl nData = queuedTrains.get(train);
        if (nData == null) {
            return null;
        }
        return nData;
    }

    /**
     * Checks whether the specified macro train entry is in the queue.
     *
     * @param trainEntry macro train entry
     * @return the queue data containing the entry, or null if no queued train
     * has it
     */
    public LoopTrainData isInQueue(MacroTrainActualPathEntry trainEntry) {
        for (LoopTrainDataImpl nData : queuedTrains.values()) {
            if (nData.entries.contains(trainEntry)) {
                return nData;
            }
        }
        return null;
    }

    /**
     * Adds a train to the queue; if it is already queued, the entry is appended
     * to its list.
     *
     * @param train the train
     * @param trainPathEntry the path entry the train is queued with
     */
    public void addTrain(SimTrain train, MacroTrainActualPathEntry trainPathEntry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainPathEntry);
        LoopTrainDataImpl nData = queuedTrains.get(train);
        if (nData == null) {
            nData = new LoopTrainDataImpl(trainPathEntry);
            queuedTrains.put(train, nData);
        } else {
            nData.increaseTimes(trainPathEntry);
        }
    }

    /**
     * Removes a train from the entrance queue.
     *
     * @param train the train to be removed from the entrance queue
     * @return the first queued macro train entry of the train, or null if the
     * train was not queued
     */
    public MacroTrainActualPathEntry removeTrain(SimTrain train) {
        // Removes every queued occurrence of the train at once, not just the first.
        LoopTrainDataImpl nData = queuedTrains.remove(train);
        if (nData == null) {
            return null;
        }
        return nData.getEntry();
    }

    @Deprecated
    public Map<SimTrain, MacroTrainActualPathEntry> getQueuedForEntranceTrains() {
        Map<SimTrain, MacroTrainActualPathEntry> ret = new LinkedHashMap<>();
        for (Map.Entry<SimTrain, LoopTrainDataImpl> e : queuedTrains.entrySet()) {
            ret.put(e.getKey(), e.getValue().getEntry());
        }
        return ret;
    }

    public Map<SimTrain, LoopTrainData> getTrainsQueuedForEntrance() {
        Map<SimTrain, LoopTrainData> ret = new LinkedHashMap<>();
        for (Map.Entry<SimTrain, LoopTrainDataImpl> e : queuedTrains.entrySet()) {
            ret.put(e.getKey(), e.getValue());
        }
        return ret;
    }

    @Override
    public String toString() {
        return queuedTrains.keySet().toString();
    }

    /**
     * Nested implementation of {@link LoopTrainData}.
     */
    class LoopTrainDataImpl implements LoopTrainData {

        private final LinkedList<MacroTrainActualPathEntry> entries = new LinkedList<>();

        public LoopTrainDataImpl(LoopTrainDataImpl e) {
            this.entries.addAll(e.entries);
        }

        public LoopTrainDataImpl(MacroTrainActualPathEntry entry) {
            Preconditions.checkNotNull(entry);
            this.entries.add(entry);
        }

        @Override
        public MacroTrainActualPathEntry getEntry() {
            return this.entries.getFirst();
        }

        @Override
        public int getTimes() {
            return this.entries.size();
        }

        public void decreaseTimes() {
            this.entries.removeFirst();
        }

        public void increaseTimes(MacroTrainActualPathEntry entry) {
            Preconditions.checkNotNull(entry);
            // The same path entry may not be queued twice for one train.
            Preconditions.checkArgument(!this.entries.contains(entry));
            this.entries.addLast(entry);
        }

        @Override
        public String toString() {
            return this.entries.stream().map((e) -> e.toString()).collect(Collectors.joining(", "));
        }

    }

}
