/*
 * Models a level crossing whose road closure follows the occupation of its own track edges. The
 * constructor subscribes to every SimEdge of the crossing, so occupied and freed track which
 * trains sit on which edges. These callbacks post closure, crossing and opening events through the
 * events sink and use the scheduler for delayed checks. Event times are back-dated by the warning,
 * closure and auto-raise durations, so a sequence is reported as starting before the occupation
 * that triggered it. Each completed closed-to-open cycle adds to totalRoadClosureTime and posts a
 * cycle event listing its trains.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.StrikeInPoint;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingCycleEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingTrainCrossedEvent;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PredictorSimLevelCrossing implements SimLevelCrossing, SimEdge.SimEdgeStateListener {
    protected final LevelCrossing levelCrossing;
    private final Scheduler scheduler;
    private final SimEntityFactory factory;
    private final SimEventsSink eventsSink;
    /**
     * Trains counted as on the crossing; a train leaves only in the delayed check in freed, after
     * it has cleared every edge.
     */
    private final Set<SimTrain> trains = new HashSet<>();
    /** Edges of the crossing each train currently occupies. */
    private final Map<SimTrain, Set<SimEdge>> occupiedEdges = new HashMap<>();
    
    /**
     * Summed over completed cycles and never reset here.
     */
    double totalRoadClosureTime = 0.0;
    private double closureStartedTime = 0.0;
    private double closureCompletedTime = 0.0;
    private double openingStartedTime = 0.0;
    private double openingCompletedTime = 0.0;
    /**
     * Trains of the current cycle in arrival order; handed to the cycle event and cleared once the
     * opening completes.
     */
    private final Set<SimTrain> crossingTrains = new LinkedHashSet<>();
    
    /**
     * Obtaining each SimEdge through the factory and adding this as listener is what drives
     * occupied and freed; nothing else changes the crossing state.
     */
    public PredictorSimLevelCrossing(LevelCrossing levelCrossing, Scheduler scheduler, SimEntityFactory factory, SimEventsSink eventsSink) {
        this.scheduler = scheduler;
        this.factory = factory;
        this.levelCrossing = levelCrossing;
        this.eventsSink = eventsSink;
        
        for (Edge edge : levelCrossing.getEdges()) {
            SimEdge simEdge = factory.createEntityFor(edge, SimEdge.class);
            simEdge.addStateListener(this);
        }
    }
    
    @Override
    public String getName() {
        return levelCrossing.getName();
    }

    @Override
    public MacroStation getStation() {
        return levelCrossing.getStation();
    }

    @Override
    public double getTotalRoadClosureTime() {
        return totalRoadClosureTime;
    }

    @Override
    public void strikeIn(double time, SimTrain train, StrikeInPoint strikeInPoint) {
        // Do nothing
    }

    @Override
    public void occupied(SimEdge self, double time, SimTrain train) {
        // The edge is recorded before the early return, so a train that is already counted still
        // has each further edge tracked for freed.
        occupiedEdges.computeIfAbsent(train, t -> new HashSet<>()).add(self);
        if (trains.contains(train)) {
            return;
        }

        // If trains is non-empty, the new train is just added to the train list
        if (!trains.isEmpty()) {
            trains.add(train);
            crossingTrains.add(train);
        } else {	// The crossing is empty: the closure sequence is started

            if(trains.isEmpty()) {

                // Closure is back-dated from the occupation time: with time 100, warning 20 and
                // closure 10, started is 70 and completed is 80.
                closureStartedTime = time - levelCrossing.getWarningTime() - levelCrossing.getClosureTime();
                eventsSink.post(new SimLevelCrossingClosureSequenceStartedEvent(closureStartedTime, "Closure sequence started, train " + train + " strike in", this));

                crossingTrains.add(train);
                closureCompletedTime = time - levelCrossing.getWarningTime();
                eventsSink.post(new SimLevelCrossingClosureSequenceCompletedEvent(closureCompletedTime, "Closure sequence completed", this));
            }

            trains.add(train);
        }
    }
    
    @Override
    public void freed(SimEdge self, double time, SimTrain train) {
        Set<SimEdge> edges = occupiedEdges.get(train);
        if (edges != null) {
            edges.remove(self);
            if (edges.isEmpty()) {
                occupiedEdges.remove(train);
            }
        }
        // One callback is scheduled per freed edge, but only the callback for which trains.remove
        // succeeds acts, so a train is reported once. If the train occupies any crossing edge
        // again before the delay ends, it stays counted.
        scheduler.schedule(time + levelCrossing.getAutoRaiseDelay() + levelCrossing.getWarningTime(), (actualTime) -> {
            if (!occupiedEdges.containsKey(train) && trains.remove(train)) {
                // Subtracting both delays recovers the freeing time when the callback runs on
                // schedule: freed at 200 with auto-raise 5 and warning 20 runs at 225 and reports
                // 200.
                eventsSink.post(new SimLevelCrossingTrainCrossedEvent(actualTime - levelCrossing.getWarningTime() - levelCrossing.getAutoRaiseDelay(), String.format("Train %s passed the level crossing", train), this, train));
                if (trains.isEmpty()) {
                    // Continuing that example, opening starts at 205, and with opening time 10 the
                    // second callback runs at 235 and gives completion at 215.
                    openingStartedTime = actualTime - levelCrossing.getWarningTime();
                    eventsSink.post(new SimLevelCrossingOpeningSequenceStartedEvent(openingStartedTime, "Opening sequence started, last train " + train + " freed the level crossing", this));
                    scheduler.schedule(actualTime + levelCrossing.getOpeningTime(), actualOpeningCompletedTime -> {
                        // A train arriving in between makes trains non-empty, so no completion or
                        // cycle event is posted and crossingTrains is not cleared; that arrival
                        // has already reset closureStartedTime.
                        if (trains.isEmpty()) {
                            openingCompletedTime = actualOpeningCompletedTime - levelCrossing.getWarningTime();
                            // With closure started at 70 and opening completed at 215, 145 is
                            // added.
                            totalRoadClosureTime += openingCompletedTime - closureStartedTime;
                            eventsSink.post(new SimLevelCrossingOpeningSequenceCompletedEvent(openingCompletedTime, "Opening sequence completed", this));
                            eventsSink.post(new SimLevelCrossingCycleEvent(this, closureStartedTime, closureCompletedTime, openingStartedTime, openingCompletedTime, totalRoadClosureTime, crossingTrains));
                            crossingTrains.clear();
                        }
                    });
                }
            }
        });
    }

    @Override
    public SimulationLevelCrossingReference getReference() {
        return new SimulationLevelCrossingReference(levelCrossing);
    }

    @Override
    public String toString() {
        return levelCrossing.toString();
    }
}
