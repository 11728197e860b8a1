/*
 * Keeps order on one line segment between two stations so that trains running in opposite
 * directions do not meet. lineTrainsQueue lists admitted trains in order, each with the station it
 * left from. A train that must wait for other trains is held in queuedTrains under each train it
 * waits for, and enters the line queue once that train is sent (addQueuedTrains) or arrives
 * (removeIncomingTrain). Calls follow a train's run: canSendTrain or canSendTrainAfter when it
 * asks to leave, stackTrain when it enters the section, and removeIncomingTrain when it reaches
 * the far station. Trains that arrive without an entry are put in unnotifiedTrains and are then
 * never queued.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterlockingSimLineSegmentDispatcher implements SimLineSegmentDispatcher {
    private final MacroStation fromStation;
    private final MacroStation toStation;
    /**
     * equals and hashCode use only this set, so two dispatchers over the same tracks are equal
     * whatever their stations or queue state.
     */
    private final Set<MacroEdgeTrack> edgeTracks;

    private final SimEntityFactory factory;
    /**
     * Fixed in the constructor and true only when the ordering dispatchers of both end stations
     * enable the line of the first edge track.
     */
    private final boolean stationDispatcherEnabled;
    
    // Trains entered the section in order, have not yet reached the end of the section
    private final Queue<LineTrain> lineTrainsQueue;
    // Trains waiting for the outgoing trains from this segment, the LinkedList is the train to hold
    private final Map<SimTrain, LinkedList<LineTrain>> queuedTrains;

    /**
     * Holds the queue entries that stackTrain confirmed inside the section; removeIncomingTrain
     * drops an entry when its train arrives.
     */
    private final Set<LineTrain> runningTrains;
    /**
     * Trains that arrived with no entry in lineTrainsQueue; nothing in this class removes them, so
     * they stay excluded from queuing for the dispatcher's life.
     */
    private final Set<SimTrain> unnotifiedTrains;

    private final Logger logger = LoggerFactory.getLogger(InterlockingSimLineSegmentDispatcher.class);
    
    public InterlockingSimLineSegmentDispatcher(MacroLineSegment lineSegment, SimEntityFactory factory) {
        if (lineSegment.isLineTracksCountChange()) {
            throw new RuntimeException("Line segment/Train path " 
                    + lineSegment.getFrom().getName() + " - " + lineSegment.getTo().getName()
                    + " changes from single to double track in an halt/service or a station where trains have no station track");
        }
        
        this.fromStation = lineSegment.getFrom();
        this.toStation = lineSegment.getTo();
        this.edgeTracks = lineSegment.getEdgeTracks();
        this.factory = factory;

        this.lineTrainsQueue = new LinkedList<>();
        this.queuedTrains = new LinkedHashMap<>();
        this.runningTrains = new HashSet<>();
        this.unnotifiedTrains = new HashSet<>();
        
        SimStationDispatcherTrainOrdering fromDisp = factory.createEntityFor(fromStation, SimStationDispatcherTrainOrdering.class);
        SimStationDispatcherTrainOrdering toDisp = factory.createEntityFor(toStation, SimStationDispatcherTrainOrdering.class);
        // Only the first edge track's macro line is consulted; an empty edge track set would make
        // next() throw NoSuchElementException.
        stationDispatcherEnabled = fromDisp.isLineEnabled(lineSegment.getEdgeTracks().iterator().next().getMacroLine())
                && toDisp.isLineEnabled(lineSegment.getEdgeTracks().iterator().next().getMacroLine());
    }
    
    @Override
    public boolean isStationDispatcherEnabled() {
        return stationDispatcherEnabled;
    }

    @Override
    public boolean containsEdgeTrack(MacroEdgeTrack track) {
        return edgeTracks.contains(track);
    }

    @Override
    public List<SimTrain> getBlockingTrains(MacroStation macroStation) {
        // Stations are compared by identity and must be one of the two ends.
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);
        
        List<SimTrain> simTrainList = new LinkedList<>();
        
        // An entry blocks when it left from the other end, so it is heading toward macroStation.
        // Example: a queue of [A from X, B from Y] asked at X gives [B].
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getFromStation() != macroStation) {
                simTrainList.add(lt.getTrain());
            }
        }
        
        return simTrainList;
    }

    @Override
    public List<SimTrain> getBlockingTrains(MacroStation macroStation, SimTrain train) {
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);
        Preconditions.checkNotNull(train);
        
        List<SimTrain> simTrainList = new LinkedList<>();
        
        // Only entries ahead of the given train count, and the scan stops at the train's own
        // entry. Example: a queue of [A from Y, T from X, B from Y] asked for T at X gives [A]. A
        // train not in the queue gets every opposing train.
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getTrain() != train) {
                if (lt.getFromStation() != macroStation) {
                    simTrainList.add(lt.getTrain());
                }
            } else {
                return simTrainList;
            }
        }
        
        return simTrainList;
    }

    @Override
    public List<LineTrain> getIncomingLineTrains(MacroStation macroStation) {
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);
        
        List<LineTrain> simTrainList = new LinkedList<>();
        
        for (LineTrain lt : lineTrainsQueue) {
            // Uses the same filter as getBlockingTrains but returns whole LineTrain entries;
            // getOutgoingLineTrains returns the complement.
            if (lt.getFromStation() != macroStation) {
                simTrainList.add(lt);
            }
        }
        
        return simTrainList;
    }

    @Override
    public List<LineTrain> getOutgoingLineTrains(MacroStation macroStation) {
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);

        List<LineTrain> simTrainList = new LinkedList<>();
        
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getFromStation() == macroStation) {
                simTrainList.add(lt);
            }
        }
        
        return simTrainList;
    }

    /**
     * Gets all the trains the specified train is queued behind.
     * @param train A {@link SimTrain} instance.
     * @return A set of blocking trains.
     */
    @Override
    public Set<SimTrain> getQueuedBlockingTrains(SimTrain train) {
        // A train can be held under several blocking trains; the LinkedHashSet keeps map order and
        // drops duplicates.
        LinkedHashSet<SimTrain> ret = new LinkedHashSet<>();
        
        for (Map.Entry<SimTrain, LinkedList<LineTrain>> e: queuedTrains.entrySet()) {
            for (LineTrain lt: e.getValue()) {
                if (lt.getTrain() == train) {
                    ret.add(e.getKey());
                }
            }
        }
        
        return ret;
    }
    
    @Override
    public Set<SimTrain> canSendTrain(SimTrain train, MacroTrainActualPathEntry nextPathEntry, MacroStation macroStation) {
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);
        Preconditions.checkArgument(nextPathEntry.getStation() == fromStation || nextPathEntry.getStation() == toStation);
        // The next stop must be the opposite end; sending a train back to the station it is
        // leaving is rejected.
        Preconditions.checkArgument(nextPathEntry.getStation() != macroStation);

        Set<SimTrain> simTrainList = new LinkedHashSet<>();
        boolean found = false;
        
        // The loop collects opposing entries until it meets the asking train's own entry. If the
        // train is already queued, only opposing entries ahead of it count; otherwise every
        // opposing entry counts.
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getTrain() == train) {
                found = true;
            }
            
            // Do not remove this check for "found":
            // if an outgoing train is already in from this station,
            // the train asking to leave can leave
            if (!found && lt.getFromStation() != macroStation) {
                simTrainList.add(lt.getTrain());
            }
        }

        if (!unnotifiedTrains.contains(train)) {
            if (!found) {
                // The train is admitted whether or not blocking trains were found, so the returned
                // set tells the caller what it must wait for, not whether it was queued. Example:
                // queue [A from Y], T asks at X, result {A}, queue now [A, T].
                lineTrainsQueue.add(new LineTrain(train, nextPathEntry, macroStation));
            }
            
            // Sending this train releases trains that were held until it left.
            addQueuedTrains(train);
       } else {
            // A line is possibly blocked because the train entered the system without being dispatched
            logger.debug("Unnotified train finally exited station " + macroStation);
        }
        
        return simTrainList;
    }

    @Override
    public Set<SimTrain> canSendTrainAfter(SimTrain train, MacroTrainActualPathEntry nextPathEntry, Set<SimTrain> blockingTrains, MacroStation macroStation) {
        Preconditions.checkArgument(macroStation == fromStation || macroStation == toStation);
        Preconditions.checkNotNull(blockingTrains);
        
        if (blockingTrains.isEmpty()) {
            return canSendTrain(train, nextPathEntry, macroStation);
        }
        
        // Blocking trains already in the line queue are struck out; what remains are trains not
        // yet admitted to the segment. Example: blocking {A, B} with only A queued leaves {B}.
        Set<SimTrain> remainingBlockingTrains = new LinkedHashSet<>(blockingTrains);
        
        for (LineTrain lt : lineTrainsQueue) {
            if (remainingBlockingTrains.contains(lt.getTrain())) {
                remainingBlockingTrains.remove(lt.getTrain());
            }
        }

        if (remainingBlockingTrains.isEmpty()) {
            // All previous blocking trains exited to section but this method has been called before
            // they actually left this segment. Just invoke canSendTrain: there are no
            // new required anticipated trains with a lower priority.
            return canSendTrain(train, nextPathEntry, macroStation);
        }

        if (!unnotifiedTrains.contains(train)) {
            for (SimTrain blockingTrain : remainingBlockingTrains) {
                LinkedList<LineTrain> trainBlockedBy;

                if (!queuedTrains.containsKey(blockingTrain)) {
                    trainBlockedBy = new LinkedList<>();
                    queuedTrains.put(blockingTrain, trainBlockedBy);
                } else {
                    trainBlockedBy = queuedTrains.get(blockingTrain);
                }
                
                // The train is held under each remaining blocker, so it is released by whichever
                // of them is admitted first.
                trainBlockedBy.addLast(new LineTrain(train, nextPathEntry, macroStation));
            }
        } else {
            // A line is possibly blocked because the train entered the system without being dispatched
            logger.debug("Unnotified train finally exited station " + macroStation);
        }
        
        // The empty set is immutable and is returned both when the train is held and when it is
        // skipped as unnotified.
        return Collections.EMPTY_SET;
    }
    
    private void addQueuedTrains(SimTrain train) {
        // The entry is removed first, so candidates are never found in this train's own list by
        // the loop below.
        LinkedList<LineTrain> candidateLTs = queuedTrains.remove(train);
        
        if (candidateLTs == null) {
            return;
        }
        
        Iterator<LineTrain> iCandidate = candidateLTs.iterator();

        while (iCandidate.hasNext()) {
            LineTrain candidateLT = iCandidate.next();

            for (Map.Entry<SimTrain, LinkedList<LineTrain>> eslt: queuedTrains.entrySet()) {
                // If a candidate is also held under another blocker, it and every later candidate
                // stay held there, appended without duplicates, so release order is kept. Example:
                // list [C1, C2, C3] with C2 also under U gives C1 to the queue, and C2 and C3 wait
                // for U.
                if (eslt.getValue().contains(candidateLT)) {
                    // Not yet be ready: the later held trains wait behind it
                    while (iCandidate.hasNext()) {
                        LineTrain laterLT = iCandidate.next();
                        if (!eslt.getValue().contains(laterLT)) {
                            eslt.getValue().addLast(laterLT);
                        }
                    }
                    return;
                }
            }

            lineTrainsQueue.add(candidateLT);
        }
    }
    
    @Override
    public boolean isTrainQueued(SimTrain train) {
        Preconditions.checkNotNull(train);
        
        // Covers both admitted trains and trains held under any blocker.
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getTrain() == train) {
                return true;
            }
        }
        
        for (LinkedList<LineTrain> lts : queuedTrains.values()) {
            for (LineTrain lt : lts) {
                if (lt.getTrain() == train) {
                    return true;
                }
            }
        }
        
        return false;
    }

    @Override
    public void stackTrain(SimTrain train) {
        Preconditions.checkNotNull(train);
        
        // Unnotified trains are ignored instead of being checked against the queue.
        if (unnotifiedTrains.contains(train)) {
            logger.debug("Unnotified train {} tries to enter {} line section!", train.getTrainNumber(), toStation.getName());
            return;
        }
        
        LineTrain ltRef = null;
        
        // No break, so if the train appears more than once, the last entry is recorded.
        for (LineTrain lt : lineTrainsQueue) {
            if (lt.getTrain() == train) {
                ltRef = lt;
            }
        }

        if (ltRef == null) {
            // Entering the section without an entry from canSendTrain is treated as a
            // configuration error.
            throw new RuntimeException("Train " + train.getTrainNumber() + " running between "+fromStation.getName()+" and "+toStation.getName()+" entered an invalid line section. Please check the two station areas, especially the home and exit signals of the stations, or disable the single track deadlock prevention dispatcher");
        }

        runningTrains.add(ltRef);
    }
    
    @Override
    public void removeIncomingTrain(SimTrain train, MacroStation toStation) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(toStation);
        Preconditions.checkArgument(toStation == fromStation || toStation == this.toStation);
        
        // An empty queue means the train was never admitted: it is marked unnotified, and the
        // trains held under it join the queue while its map entry is read with get and left in
        // place.
        if (lineTrainsQueue.isEmpty()) {
            logger.debug("Unnotified train {} tries to enter {} station!", train.getTrainNumber(), toStation.getName());
            unnotifiedTrains.add(train);

            List<LineTrain> noMoreBlockedTrains = queuedTrains.get(train);

            if (noMoreBlockedTrains != null) {
                lineTrainsQueue.addAll(noMoreBlockedTrains);
            }

            return;
        }
        
        LineTrain ltRef = null;
        Iterator<LineTrain> iLT = lineTrainsQueue.iterator();

        // Every entry of this train is removed, and the last one found is kept for clean-up.
        while (iLT.hasNext()) {
            LineTrain lt = iLT.next();

            if (lt.getTrain() == train) {
                ltRef = lt;
                iLT.remove();
            }
        }

        if (ltRef == null) {
            logger.warn("Unnotified train {} tries to enter {} station!", train.getTrainNumber(), toStation.getName());
            unnotifiedTrains.add(train);
            // Trains held under an unknown train are dropped from queuedTrains here rather than
            // moved into the line queue.
            queuedTrains.remove(train);
        } else {
            runningTrains.remove(ltRef);
            List<LineTrain> noMoreBlockedTrains = queuedTrains.remove(ltRef.getTrain());

            if (noMoreBlockedTrains != null) {
                // Held trains are appended in their held order without the cross-check that
                // addQueuedTrains makes.
                lineTrainsQueue.addAll(noMoreBlockedTrains);
            }
        }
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
        
        final InterlockingSimLineSegmentDispatcher other = (InterlockingSimLineSegmentDispatcher) obj;
        
        if (!Objects.equals(this.edgeTracks, other.edgeTracks)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.edgeTracks);
        return hash;
    }

    @Override
    public String toString() {
        return fromStation.getCode() + "-" + toStation.getCode();
    }
}
