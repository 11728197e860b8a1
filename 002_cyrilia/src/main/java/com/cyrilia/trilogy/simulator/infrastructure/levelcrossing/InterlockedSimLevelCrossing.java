/*
 * Simulates a level crossing whose barriers follow interlocking locking sections rather than
 * strike-in points. locked registers a train and, for the first one, posts closure events
 * back-dated so that closure completes exactly at the lock time. unlocked removes the train after
 * the auto-raise delay and starts the opening when no trains remain. The event sequence and cycle
 * accounting mirror AutomaticSimLevelCrossing, with trains, crossingTrains and the cycle
 * timestamps shared between the listener callbacks and the scheduled tasks.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.StrikeInPoint;
import com.cyrilia.trilogy.simulation.state.SimulationLevelCrossingReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingCycleEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingTrainCrossedEvent;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class InterlockedSimLevelCrossing implements SimLevelCrossing, SimLockingSection.SimLockingSectionListener {

  protected final LevelCrossing levelCrossing;
  private final Scheduler scheduler;
  private final SimEntityFactory factory;
  private final SimEventsSink eventsSink;

  /**
   * Trains currently holding the barriers down; an empty set means the road is open or opening.
   */
  private final Set<SimTrain> trains = new HashSet<>();

  /**
   * Running sum of closure-start-to-opening-completion time over completed cycles, returned by
   * getTotalRoadClosureTime.
   */
  double totalRoadClosureTime = 0.0;
  private double closureStartedTime = 0.0;
  private double closureCompletedTime = 0.0;
  private double openingStartedTime = 0.0;
  private double openingCompletedTime = 0.0;
  /**
   * Trains of the current cycle in arrival order, passed to the cycle event and then cleared.
   */
  private final Set<SimTrain> crossingTrains = new LinkedHashSet<>();

  public InterlockedSimLevelCrossing(LevelCrossing levelCrossing, Scheduler scheduler, SimEntityFactory factory,
                                   SimEventsSink eventsSink) {
    this.scheduler = scheduler;
    this.factory = factory;
    this.levelCrossing = levelCrossing;
    this.eventsSink = eventsSink;

    // A set, so a section that the factory returns for several crossing edges is subscribed only
    // once.
    final Set<SimLockingSection> lockingSections = new HashSet<>();

    for (Edge edge : levelCrossing.getEdges()) {
      lockingSections.add(factory.createEntityFor(edge, SimLockingSection.class));
    }

    // Register ourselves with the locking sections
    for (final SimLockingSection lockingSection : lockingSections) {
      lockingSection.addLockingSectionListener(this);
    }
  }


  @Override
  public void locked(final SimLockingSection self, final double time, final SimTrain train) {

    // A further lock by a train already registered, for example from another section of the
    // crossing, neither restarts the closure nor adds the train again.
    if (trains.contains(train)) {
      return;
    }

    // No closure delay is simulated; the start is computed backwards. Example: locked at 300.0
    // with a closure time of 12.0 gives a start of 288.0 and a completion of 300.0, both posted at
    // once.
    if (trains.isEmpty()) {
      closureStartedTime = time - levelCrossing.getClosureTime();
      eventsSink.post(new SimLevelCrossingClosureSequenceStartedEvent(closureStartedTime, "Closure sequence started, train " + train + " strike in", this));
      closureCompletedTime = time;
      eventsSink.post(new SimLevelCrossingClosureSequenceCompletedEvent(closureCompletedTime, "Closure sequence completed", this));
    }

    trains.add(train);
    crossingTrains.add(train);

  }

  @Override
  public void unlocked(final SimLockingSection self, final double time, final SimTrain train) {
    // No per-section state is kept. The first scheduled removal to run releases the train, and
    // later ones find it already gone and do nothing.
    scheduler.schedule(time + levelCrossing.getAutoRaiseDelay(), actualOpeningStartedTime -> {
        if (trains.remove(train)) {
          // The crossed event is back-dated by the auto-raise delay to the unlock time when the
          // scheduler fires on time.
          eventsSink.post(new SimLevelCrossingTrainCrossedEvent(actualOpeningStartedTime - levelCrossing.getAutoRaiseDelay(), String.format("Train %s passed the level crossing", train), InterlockedSimLevelCrossing.this, train));
          if (trains.isEmpty()) {
            openingStartedTime = actualOpeningStartedTime;
            eventsSink.post(new SimLevelCrossingOpeningSequenceStartedEvent(openingStartedTime, "Opening sequence started, last train " + train + "freed the level crossing", InterlockedSimLevelCrossing.this));
            scheduler.schedule(actualOpeningStartedTime + levelCrossing.getOpeningTime(), actualOpeningCompletedTime -> {
                // Completion is skipped if a new lock arrived while the barriers were rising; that
                // lock has already reset the closure timestamps.
                if (trains.isEmpty()) {
                  openingCompletedTime = actualOpeningCompletedTime;
                  // Because the closure start was back-dated, the total includes the closure time.
                  // Example: a lock at 300.0 with closure 12.0 and opening completed at 400.0 adds
                  // 112.0.
                  totalRoadClosureTime += (openingCompletedTime - closureStartedTime);
                  eventsSink.post(new SimLevelCrossingOpeningSequenceCompletedEvent(openingCompletedTime, "Opening sequence completed", InterlockedSimLevelCrossing.this));
                  eventsSink.post(new SimLevelCrossingCycleEvent(InterlockedSimLevelCrossing.this, closureStartedTime,
                      closureCompletedTime, openingStartedTime, openingCompletedTime, totalRoadClosureTime, crossingTrains));
                  crossingTrains.clear();
                }
            });
          }
        }
    });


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
  public void strikeIn(final double time, final SimTrain train, final StrikeInPoint strikeInPoint) {
    // Strike-in points play no part here; the barriers respond only to locking-section callbacks.
    return;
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
