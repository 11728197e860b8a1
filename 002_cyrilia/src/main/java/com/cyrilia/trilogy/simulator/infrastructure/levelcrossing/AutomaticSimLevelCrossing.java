/*
 * Simulates an automatic level crossing that is driven by strike-in points and by the occupancy of
 * the crossing's own edges. It posts closure, opening, train-crossed and cycle events to the
 * events sink. strikeIn registers an approaching train in trains and, for the first train,
 * schedules the barrier closure after the point's delay. occupied then insists that the train is
 * already registered and aborts the simulation otherwise. freed tracks edge occupancy per train;
 * after the auto-raise delay it removes trains that hold no crossing edge and starts the opening
 * once none remain. trains, occupiedEdges, crossingTrains and the cycle timestamps are changed by
 * these callbacks and by the scheduler tasks they enqueue.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.StrikeInPoint;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.SimulationAbortedException;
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
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AutomaticSimLevelCrossing implements SimLevelCrossing, SimEdge.SimEdgeStateListener {

  protected final LevelCrossing levelCrossing;
  private final Scheduler scheduler;
  private final SimEntityFactory factory;
  private final SimEventsSink eventsSink;

  /**
   * Trains holding the barriers down. A train is added at strike-in, either immediately or, when
   * the crossing is idle, after the first-train delay. It is removed once the auto-raise delay
   * after a freed edge has passed and it occupies no crossing edge. An empty set means the road is
   * open or opening.
   */
  private final Set<SimTrain> trains = new HashSet<>();
  /** Edges of the crossing each train currently occupies. */
  private final Map<SimTrain, Set<SimEdge>> occupiedEdges = new HashMap<>();

  /**
   * Running sum of closure-start-to-opening-completion time over completed cycles. It is
   * package-visible and is what getTotalRoadClosureTime returns.
   */
  double totalRoadClosureTime = 0.0;
  /**
   * Timestamps of the current or latest cycle. They are overwritten cycle by cycle and reported
   * together in the cycle event.
   */
  private double closureStartedTime = 0.0;
  private double closureCompletedTime = 0.0;
  private double openingStartedTime = 0.0;
  private double openingCompletedTime = 0.0;
  /**
   * Trains counted in the current cycle, in arrival order. The set is passed to the cycle event
   * and then cleared, so the same set is reused for the next cycle.
   */
  private final Set<SimTrain> crossingTrains = new LinkedHashSet<>();

  public AutomaticSimLevelCrossing(LevelCrossing levelCrossing, Scheduler scheduler, SimEntityFactory factory,
                                   SimEventsSink eventsSink) {
    this.scheduler = scheduler;
    this.factory = factory;
    this.levelCrossing = levelCrossing;
    this.eventsSink = eventsSink;

    // Subscribes this crossing to the SimEdge the factory returns for each crossing edge; this is
    // how occupied and freed calls reach it.
    for (Edge edge : levelCrossing.getEdges()) {
      final SimEdge simEdge = factory.createEntityFor(edge, SimEdge.class);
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
  public void occupied(final SimEdge self, final double time, final SimTrain train) {
    // The train must already be registered, which means a strike-in point accepted it and, for a
    // first train, its delayed closure task has run. Otherwise the whole simulation is aborted.
    if (!trains.contains(train)) {
      throw new SimulationAbortedException(String.format("Train %s passed through level crossing %s but " +
        "barriers did not come down. Please check strike-in points on the approach of the level crossing.", train,
        levelCrossing));
    }
    // Records each occupied edge per train, so freed can tell when the train has left all crossing
    // edges and not just one of them.
    occupiedEdges.computeIfAbsent(train, t -> new HashSet<>()).add(self);
  }

  @Override
  public void freed(final SimEdge self, final double time, final SimTrain train) {
    // A freed call for a train with no recorded edges skips this bookkeeping but still schedules
    // the check below.
    final Set<SimEdge> edges = occupiedEdges.get(train);
    if (edges != null) {
      edges.remove(self);
      if (edges.isEmpty()) {
        occupiedEdges.remove(train);
      }
    }

    // The train is removed only after the auto-raise delay. The crossed event is back-dated by
    // that delay to the actual free time. Freeing several edges schedules several removals, but
    // only the first one that finds the train on none of the edges removes it.
    scheduler.schedule(time + levelCrossing.getAutoRaiseDelay(), actualOpeningStartedTime -> {
          // Example: an edge freed at 100.0 with an auto-raise delay of 5.0 runs this at 105.0
          // and, if fired on time, reports the crossing at 100.0. The train is left registered if
          // it has occupied a crossing edge again by then.
          if (!occupiedEdges.containsKey(train) && trains.remove(train)) {
            eventsSink.post(new SimLevelCrossingTrainCrossedEvent(actualOpeningStartedTime - levelCrossing.getAutoRaiseDelay(), String.format("Train %s passed the level crossing", train), AutomaticSimLevelCrossing.this, train));
            // Only the removal of the last registered train starts the opening; the opening start
            // is the scheduler's actual firing time.
            if (trains.isEmpty()) {
              openingStartedTime = actualOpeningStartedTime;
              eventsSink.post(new SimLevelCrossingOpeningSequenceStartedEvent(actualOpeningStartedTime, "Opening sequence started, last train " + train + "freed the level crossing", AutomaticSimLevelCrossing.this));
              scheduler.schedule(actualOpeningStartedTime + levelCrossing.getOpeningTime(), actualOpeningCompletedTime -> {
                  // Completion is skipped if a train was registered while the barriers were
                  // rising; in that case no completion or cycle event is posted for this opening.
                  if (trains.isEmpty()) {
                    openingCompletedTime = actualOpeningCompletedTime;
                    // Example: closure started at 40.0 and opening completed at 130.0 adds 90.0 to
                    // the total.
                    totalRoadClosureTime += (openingCompletedTime - closureStartedTime);
                    eventsSink.post(new SimLevelCrossingOpeningSequenceCompletedEvent(actualOpeningCompletedTime, "Opening sequence completed", AutomaticSimLevelCrossing.this));
                    eventsSink.post(new SimLevelCrossingCycleEvent(AutomaticSimLevelCrossing.this, closureStartedTime,
                      closureCompletedTime, openingStartedTime, openingCompletedTime, totalRoadClosureTime, crossingTrains));
                    crossingTrains.clear();
                  }
              });
            }
          }
    });

  }

  @Override
  public void strikeIn(final double time, final SimTrain train, final StrikeInPoint strikeInPoint) {

    // Repeated strike-ins for a train already holding the barriers are ignored, so several points
    // on one approach register it once.
    if (trains.contains(train)) {
      return;
    }

    final StrikeInPoint.TrainActivity trainActivity = strikeInPoint.getTrainActivity();

    // For points limited to PASS or STOP, the train's pending journal entry at the crossing's
    // station decides. No pending entry means the point ignores the train.
    if (trainActivity != StrikeInPoint.TrainActivity.BOTH) {
      // Determine if this train stops or not
      final MacroTrainActualPathEntry trainEntry = train.lookup(SimTrainJournal.class).getPendingEntryAt(levelCrossing.getStation());

      if (trainEntry == null) {
        return;
      }

      if (trainActivity == StrikeInPoint.TrainActivity.PASS && !trainEntry.isPass() ) {
        return;
      }

      if (trainActivity == StrikeInPoint.TrainActivity.STOP && !trainEntry.isStop()) {
        return;
      }

    }

    // With the barriers already down or closing, further trains join at once without starting
    // another closure sequence.
    if (!trains.isEmpty()) {
      trains.add(train);
      crossingTrains.add(train);
    } else {

      // When the crossing is idle, only points flagged for the first train act. Any other point
      // ignores the train here, and the train will then fail the occupied check unless some other
      // point registers it.
      if (strikeInPoint.isStrikeInForFirstTrain()) {

        final double firstTrainDelay = strikeInPoint.getFirstTrainDelay();

        // Example: a strike-in at 200.0 with a first-train delay of 15.0 and a closure time of
        // 10.0 posts closure started at 215.0 and closure completed at 225.0.
        scheduler.schedule(time + firstTrainDelay, actualClosureStartedTime -> {

            // The closure sequence starts only if no train was registered during the delay. The
            // train is added to trains either way.
            if (trains.isEmpty()) {
              eventsSink.post(new SimLevelCrossingClosureSequenceStartedEvent(actualClosureStartedTime, "Closure sequence started, train " + train + " strike in", AutomaticSimLevelCrossing.this));
              closureStartedTime = actualClosureStartedTime;
              crossingTrains.add(train);
              scheduler.schedule(actualClosureStartedTime + levelCrossing.getClosureTime(), actualTime -> {
                  closureCompletedTime = actualTime;
                  eventsSink.post(new SimLevelCrossingClosureSequenceCompletedEvent(actualTime, "Closure sequence completed", AutomaticSimLevelCrossing.this));
              });
            }
            trains.add(train);

        });


      }
    }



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
