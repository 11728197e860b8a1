/*
 * An amendment copy that also acts as its own event logger, so applying it collects the events it
 * produces. It shares the template and configuration objects with the source instance. After
 * deferred callbacks are drained against a timetable, callers read the events, whether any warning
 * occurred, and the earliest action time.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.function.BiConsumer;

public class AmendmentPreview<T extends AmendmentConfiguration> extends AmendmentInstance<T> implements AmendmentEventLogger {

    private final List<AmendmentEvent> events = new ArrayList<>();
    private final Queue<BiConsumer<SimulationTimetable, AmendmentEventLogger>> deferredEvents = new ArrayDeque<>();

    public AmendmentPreview(AmendmentInstance<T> copyFrom) {
        // Copies the fields through the full constructor, so the configuration object is the same
        // one the source holds, not a copy.
        super(copyFrom.getId(), copyFrom.getTemplate(), copyFrom.getConfiguration(), copyFrom.getTitle(), copyFrom.isEnabled(), copyFrom.getNotes());
    }

    @Override
    public void addEvent(AmendmentEvent event) {
        events.add(event);
    }

    @Override
    public void addDeferredEvent(BiConsumer<SimulationTimetable, AmendmentEventLogger> e) {
        deferredEvents.add(e);
    }

    public boolean hasWarnings() {
        // This checks the class rather than the reported type, so only AmendmentWarning subclasses
        // count; having no events at all also counts as a warning.
        return events.isEmpty() || FluentIterable.from(events).anyMatch(Predicates.instanceOf(AmendmentWarning.class));
    }

    /**
     * Runs until the queue is empty, so callbacks that queue more callbacks through this logger
     * also run.
     */
    public void processDeferredEvents(SimulationTimetable simulationTimetable) {
        while (!deferredEvents.isEmpty()) {
            BiConsumer<SimulationTimetable, AmendmentEventLogger> deferredEvent = deferredEvents.remove();
            deferredEvent.accept(simulationTimetable, this);
        }
    }

    public List<AmendmentEvent> getEvents() {
        if (events.isEmpty()) {
            return ImmutableList.of(new AmendmentWarningImpl(
                Bundle.NoActionTaken_DN(),
                Bundle.NoActionTaken_SD()
            ));
        }

        return events;
    }

    /**
     * Returns the earliest time among the recorded actions, or null when there are none; actions
     * at 120 and 90 give 90. Warnings and notices are ignored.
     */
    public Integer getTime() {
        Integer time = null;
        for (AmendmentEvent event : events) {
            if (event instanceof AmendmentAction) {
                AmendmentAction action = (AmendmentAction)event;
                if (time == null) {
                    time = action.getTime();
                } else {
                    time = Math.min(time, action.getTime());
                }
            }
        }

        return time;
    }

}
