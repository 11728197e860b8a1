/*
 * Supplies a processor that may turn request stops on a simulated train's actual path into passes.
 * createInstance ignores the options and returns a new processor each time. For each request-stop
 * entry that is not a segment boundary, a trigger entry is found. If the trigger is the origin,
 * the check runs immediately at registration. Otherwise it runs when the train departs the trigger
 * entry, so it sees the entry's times as they stand at that moment.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulator.factory.SimulationOptionsAwareSingletonFactory;

import org.openide.util.Lookup;

public class RequestStopSingletonFactory implements SimulationOptionsAwareSingletonFactory {

  /**
   * The minimum gap of 300 between the trigger entry's departure value and the request stop's
   * arrival value.
   */
  private static final int TRIGGER_ADVANCE = 5 * 60;

  @Override
  public Object createInstance(SimulationOptions simulationOptions) {
    return new RequestStopProcessor();
  }

  private static class RequestStopProcessor implements SimTrainEventsListenerRegistrar {

    @Override
    public void registerListeners(Train train, SimEventsListenerRegistry trainListenerRegistry, SimEventsListenerRegistry globalListenerRegistry, Lookup context) {
      if (train instanceof MacroActualTrainCourse) {
        MacroActualTrainCourse course = (MacroActualTrainCourse) train;
        for (MacroTrainActualPathEntry entry : course.getActualPath().getEntries()) {
          if (entry.getType() == PathEntryType.requestStop && !entry.isSegmentBoundary()) {
            MacroTrainActualPathEntry triggerEntry = getTriggerEntry(entry);
            if (triggerEntry.isOrigin()) {
              // Configure at simulation start
              applyConfiguration(entry);
            } else {
              // Configure at previous stop departure
              triggerEntry.addDepartureListener(actualArrivalTime -> {
                applyConfiguration(entry);
              });
            }
          }
        }
      }
    }

    private MacroTrainActualPathEntry getTriggerEntry(MacroTrainActualPathEntry entry) {
      MacroTrainActualPathEntry triggerEntry = entry;
      while (true) {
        // The walk starts at the request stop itself, which always fails the type test, and moves
        // backwards. For example, with arrival 1000, a previous stop departing at 800 gives 1100 >
        // 1000, so the walk continues. An earlier stop departing at 600 gives 900 ≤ 1000 and is
        // returned. Reaching the origin returns it without testing.
        if (triggerEntry.getDepartureTime().intValue() + TRIGGER_ADVANCE <= entry.getArrivalTime().intValue()
            && triggerEntry.getType() != PathEntryType.requestStop) {
          return triggerEntry;
        }
        triggerEntry = triggerEntry.getPreviousEntry();
        if (triggerEntry.isOrigin()) {
          return triggerEntry;
        }
      }
    }

    private void applyConfiguration(MacroTrainActualPathEntry entry) {
      // Passes only when scheduled dwell ≤ 0 and dwell delay plus minimum stop time ≤ 0. For
      // example, 0 + 0 switches to pass, while a minimum stop of 30 keeps the stop.
      if (entry.getType() == PathEntryType.requestStop && entry.getPathEntryTime(TimeType.DWELL_TIME) <= 0 &&
              entry.getPathEntryTime(TimeType.DWELL_TIME_DELAY) + entry.getMinimumStopTime().intValue() <= 0) {
        entry.setActualType(PathEntryType.pass);
      }
    }
  }
}
