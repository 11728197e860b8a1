/*
 * Builds an Ant-configured simulation source that stops the run when a train movement matches a
 * boolean expression. Setters and nested text fill the outer fields, and createSource checks them
 * and returns an inner PauseSimulation bound to the sink. That inner instance parses the
 * expression once. On each subscribed movement event it filters by triggerEvents, tests the
 * predicate against the path entry and adds a breakpoint. The inner class reads the outer fields
 * directly, so message, firstOnly and triggerEvents are read when each event arrives and are not
 * copied at creation.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.simulation.state.SimulationBreakpoint;
import com.cyrilia.trilogy.simulation.state.SimulationTrainReference;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.journal.events.SimTrainMovementEvent;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.apache.tools.ant.BuildException;

/**
 * Type that pauses the simulation when a train satisfies a predicate.
 */
public class PauseSimulationType extends SimulationStateSourceType {
  private String expression;
  private String message;
  private boolean firstOnly = false;
  private EnumSet<SimTrainMovementEvent.EventType> triggerEvents =
      EnumSet.of(SimTrainMovementEvent.EventType.ARRIVAL, SimTrainMovementEvent.EventType.DEPARTURE);

  public void setExpression(String value) {
    this.expression = value;
  }

  public void setMessage(String value) {
    this.message = value;
  }

  /**
   * This type can provide a boolean expression as nested text, so it is captured here.
   */
  public void addText(String name) {
    // Nested text and the expression attribute write the same field, so whichever is applied last
    // wins.
    this.expression = name;
  }

  public void setFirstOnly(boolean firstOnly) {
    this.firstOnly = firstOnly;
  }

  /** Sets trigger events separated by commas or spaces. */
  public void setTriggerEvents(String value) {
    // Replaces the default ARRIVAL and DEPARTURE set instead of adding to it. For example,
    // "arrival, pass" splits into "arrival" and "pass". A leading separator yields an empty first
    // token, which matches no event and throws.
    triggerEvents = EnumSet.noneOf(SimTrainMovementEvent.EventType.class);
    String[] names = value.split("[, ]+");
    for (String name : names) {
      addTriggerEvent(name);
    }
  }

  private void addTriggerEvent(String name) {
    for (SimTrainMovementEvent.EventType triggerEvent : SimTrainMovementEvent.EventType.values()) {
      if (triggerEvent.name().equals(name)) {
        triggerEvents.add(triggerEvent);
        return;
      }
    }

    // Exact constant names match first. Otherwise the lower camel input is converted, so
    // "readyToStart" becomes "READY_TO_START" before the second search. The exception then reports
    // the converted name.
    name = CASE_CONVERTER.convert(name);
    for (SimTrainMovementEvent.EventType triggerEvent : SimTrainMovementEvent.EventType.values()) {
      if (triggerEvent.name().equals(name)) {
        triggerEvents.add(triggerEvent);
        return;
      }
    }

    throw new BuildException("Invalid trigger event: " + name
        + ". Valid events are: arrival, departure, pass, readyToStart, waitingForDeparture");
  }

  static final Converter<String, String> CASE_CONVERTER =
      CaseFormat.LOWER_CAMEL.converterTo(CaseFormat.UPPER_UNDERSCORE);

  @Override
  public SimulationStateSource createSource(SimulationStateSink sink) {
    if (Strings.isNullOrEmpty(expression)) {
      throw new BuildException("PauseSimulation: Missing expression");
    }

    if (triggerEvents.isEmpty()) {
      throw new BuildException("PauseSimulation: Missing triggerEvents");
    }

    return new PauseSimulation(sink);
  }

  private class PauseSimulation extends AbstractSimulationStateSource {
    private final Predicate<MacroTrainActualPathEntry> predicate;
    private boolean active = true;

    public PauseSimulation(SimulationStateSink sink) {
      super(sink);
      predicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(expression);
    }

    @Subscribe
    public void trainMovement(SimTrainMovementEvent event) {
      if (active && triggerEvents.contains(event.getEventType())) {
        MacroTrainActualPathEntry entry = event.getEntry();
        if (predicate.test(entry)) {
          Train train = event.getActualTrainCourse();
          addBreakpoint(new SimulationBreakpoint(
              new SimulationTrainReference(train),
              "Train %s matched condition '%s' at '%s'",
              train.getTrainNumber(), getReason(), entry.getStationCode()));
          // With firstOnly, only the first matching event on this source produces a breakpoint,
          // because active stays false for all later events.
          if (firstOnly) {
            active = false;
          }
        }
      }
    }

    private String getReason() {
      if (Strings.isNullOrEmpty(message)) {
        // Without a message, the raw expression text is the reason shown in the breakpoint text.
        return expression;
      }

      return message;
    }
  }
}
