/*
 * Holds a train at its station entry signal until the trains that would block its onward departure
 * have gone first. When a train enters, canLetTrainDepart asks the next station's dispatcher and,
 * for single track exits, the line dispatcher which trains must go first. The train is then
 * stacked on the exit line, or it gets interlocking rules letting it ENTER only AFTER each blocker
 * ENTERs. Entered trains stay in an exit queue until their home route is reserved, when the line
 * check runs once more without creating rules. Turnbacks clear this state and register the train
 * again as if spawned.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimStationDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.TrainsEnteringStation;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StationWithoutExitDeadlockPrevention {
    private final String ALGORITHM_NAME = "Station without exit signals deadlock prevention";

    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final StationAlgorithmsData stationAlgorithmsData;
    private final InterlockingSimStationDispatcher simStationDispatcher;
    /**
     * Trains that entered and have not yet reserved their home route, with their entry; insertion
     * order is kept, so scans follow entry order.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> trainsOnExitQueue;
    /**
     * Parallel to trainsOnExitQueue, giving each queued train's target signal; both maps gain and
     * lose the same keys together.
     */
    private final Map<SimTrain, SimStopSignal> trainsOnExitQueueTargetSignal;
    private final TrainsEnteringStation askForHomeTrains;

    public StationWithoutExitDeadlockPrevention(MacroStation macroStation, SimEntityFactory factory, StationAlgorithmsData stationAlgorithmsData,
            InterlockingSimStationDispatcher simStationDispatcher) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.simStationDispatcher = simStationDispatcher;
        this.trainsOnExitQueue = new LinkedHashMap<>();
        this.trainsOnExitQueueTargetSignal = new LinkedHashMap<>();
        this.askForHomeTrains = new TrainsEnteringStation();
    }

    /**
     * Returns the trains that must go before this one, where empty means free to leave. The next
     * station's answer comes first, then the single track exit line's opposing trains, then this
     * station's trains already waiting on that line.
     */
    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
            MacroStation fromStation) {
        // A train whose path ends here has nowhere to depart to, so nothing blocks it.
        if (currentEntry.isLastEntry()) return Collections.EMPTY_SET;
        MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
        MacroStation nextStation = nextStationEntry.getStation();
        SimStationDispatcherTrainOrdering nextStationDispatcher =
                factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);

        Collection<SimTrain> nextStationTrains =
                nextStationDispatcher.canLetTrainDepart(time, train, nextStationEntry, macroStation);

        if (!nextStationTrains.isEmpty()) return nextStationTrains;

        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();

        // Only single track exits are checked for line traffic; any other exit adds no blockers.
        if (exitLineSegment.isSingleTrackLineSegment()) {
            SimLineSegmentDispatcher exitLineDispatcher =
                    factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);

            Set<SimTrain> incomingLineTrains =
                    exitLineDispatcher.canSendTrain(train, nextStationEntry, macroStation);
            
            if (incomingLineTrains.size() > 0)  return incomingLineTrains;
            
            // Trains already waiting to leave on the same single track line
            Set<SimTrain> outgoingLineTrains = new LinkedHashSet<>();
            
            // Collects queued trains of this station that the line dispatcher reports as already
            // waiting on the exit line; the result may be empty.
            for(Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : trainsOnExitQueue.entrySet())
                if(exitLineDispatcher.isTrainQueued(esm.getKey()))
                    outgoingLineTrains.add(esm.getKey());
            return outgoingLineTrains;
        }

        return Collections.EMPTY_SET;
    }

    /**
     * Gives the same result as canLetTrainDepart, whatever blockingTrains holds.
     */
    public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation, Set<SimTrain> blockingTrains) {
        return canLetTrainDepart(time, train, currentEntry, fromStation);
    }

    public void trainEnteringStation(double time, SimTrain train,
            SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {
        if (!currentEntry.isLastEntry()) {
            Collection<SimTrain> blockingTrains = canLetTrainDepart(time, train, currentEntry, macroStation);
            
            // With no blockers the train is offered to the exit line at once and may get line
            // rules. Otherwise each blocker gets a rule letting this train ENTER only AFTER that
            // blocker ENTERs.
            if(blockingTrains.isEmpty())
                createLineRule(time, train, currentTargetSignal, currentEntry, true);
            else {
            SimInterlocking interlocking = currentTargetSignal.getInterlocking();
            for(SimTrain blockingTrain : blockingTrains)
                simStationDispatcher.createInterlockingRule(time, interlocking,
                        train, currentEntry, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
                        blockingTrain, null, InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
            }
            
            
            // Only trains with a further entry are queued, but every entering train is reported to
            // askForHomeTrains.
            this.trainsOnExitQueue.put(train, currentEntry);
            this.trainsOnExitQueueTargetSignal.put(train, currentTargetSignal);
        }
        this.askForHomeTrains.trainInvolvedStation(train);
    }

    /**
     * Acts only when the dispatcher of the station at the far end of the exit segment controls
     * that segment. If the line dispatcher lets the train go, the train is stacked on the line. If
     * not, rules against the line's trains are created only when canCreateRules is true, and
     * otherwise nothing happens.
     */
    void createLineRule(double time, SimTrain train,
            SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry,
            boolean canCreateRules){
        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(exitLineSegment.getOtherStation(macroStation), SimStationDispatcherTrainOrdering.class);
        if(nextStationDispatcher.isLineSegmentControllingDispatcher()) {
            SimLineSegmentDispatcher exitLineDispatcher =
                    factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);


            MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
            Set<SimTrain> ltl = exitLineDispatcher.canSendTrain(train, nextStationEntry, macroStation);
            if (ltl.isEmpty()) exitLineDispatcher.stackTrain(train);
            else if(canCreateRules) {
                for (SimTrain st : ltl) {
                    SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                    // These rules go through stationAlgorithmsData, while trainEnteringStation
                    // creates its rules through the station dispatcher.
                    stationAlgorithmsData.createInterlockingRule(time, interlocking,
                            train, currentEntry, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
                            st, null, InterlockingRuleBuilder.Event.ENTER, null, ALGORITHM_NAME);
                }
            }
        }
    }

    public void trainReservedHomeRoute(double time, SimTrain train) {
        // Removing the train from both maps means the line check runs at most once per entry. A
        // train that was not queued skips the check but still loses its assigned platform.
        MacroTrainActualPathEntry currentEntry = trainsOnExitQueue.remove(train);
        SimStopSignal currentTargetSignal = trainsOnExitQueueTargetSignal.remove(train);
        if (currentEntry != null && currentTargetSignal != null) {
            
            // Passes false, so at this point the train can only be stacked on a free line and
            // never gets new rules.
            createLineRule(time, train, currentTargetSignal, currentEntry, false);
        }
        simStationDispatcher.removeAssignedPlatform(train);
    }
    
    public void onTrainSpawn(SimTrain train,
            MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths){
        // Trains spawned at their origin are not registered; all other spawns are tracked as
        // trains involved in the station.
        if(!currentEntry.isOrigin())
            askForHomeTrains.addTrain(train, currentEntry);
    }
    
    public void onTrainTurnback(SimTrain train,
            MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths){
        // Clears every record of the train's previous pass through the station before registering
        // it again, so a turned back train starts like a fresh spawn.
        trainsOnExitQueue.remove(train);
        trainsOnExitQueueTargetSignal.remove(train);
        askForHomeTrains.removeTrain(train);
        onTrainSpawn(train, currentEntry, availablePaths);
    }
}
