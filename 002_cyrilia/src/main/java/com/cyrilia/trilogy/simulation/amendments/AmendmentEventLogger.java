/*
 * Sinks for events raised while an amendment is applied. Immediate events are added directly, and
 * deferred callbacks are queued until a timetable is available. Callers get a logger through
 * fromLookup, which falls back to a shared instance that ignores everything. The console logger
 * keeps its events and queued callbacks until processDeferredEvents runs the callbacks against a
 * timetable, then prints the amendment's title followed by its events.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.function.BiConsumer;

import org.openide.util.Lookup;

public interface AmendmentEventLogger {

    public void addEvent(AmendmentEvent event);

    public void addDeferredEvent(BiConsumer<SimulationTimetable, AmendmentEventLogger> event);

    /**
     * Returns the first logger registered in the given lookup, or the discarding singleton when
     * none is registered, so a logger is returned even when the context provides none.
     */
    public static AmendmentEventLogger fromLookup(Lookup context) {
        Iterator<? extends AmendmentEventLogger> i = context.lookupAll(AmendmentEventLogger.class).iterator();
        if (i.hasNext()) {
            return i.next();
        } else {
            return getDefault();
        }
    }

    public static AmendmentEventLogger getDefault() {
        return VoidAmendmentEventLogger.INSTANCE;
    }

    /**
     * Event logger that discards all the events
     */
    public static class VoidAmendmentEventLogger implements AmendmentEventLogger {

        private static final VoidAmendmentEventLogger INSTANCE = new VoidAmendmentEventLogger();

        private VoidAmendmentEventLogger() {
        }

        @Override
        public void addEvent(AmendmentEvent event) {
            //Do nothing
        }

        @Override
        public void addDeferredEvent(BiConsumer<SimulationTimetable, AmendmentEventLogger> event) {
            //Do nothing
        }

    }

    /**
     * Console event logger. Once the deferred events are processed it prints
     * the amendment title and its events: warnings are printed on standard
     * error, all the other events on standard output. This logger is useful
     * for debugging.
     */
    public static class ConsoleAmendmentEventLogger implements AmendmentEventLogger {

        private final AmendmentInstance amendmentInstance;
        private final List<AmendmentEvent> events = new ArrayList<>();
        /**
         * Callbacks that need the final timetable. Each receives the timetable and this logger, so
         * it may add events or queue further callbacks.
         */
        private final Queue<BiConsumer<SimulationTimetable, AmendmentEventLogger>> deferredEvents = new ArrayDeque<>();

        public ConsoleAmendmentEventLogger(AmendmentInstance amendmentInstance) {
            this.amendmentInstance = amendmentInstance;
        }

        @Override
        public void addEvent(AmendmentEvent event) {
            events.add(event);
        }

        @Override
        public void addDeferredEvent(BiConsumer<SimulationTimetable, AmendmentEventLogger> e) {
            deferredEvents.add(e);
        }

        /**
         * An empty event list counts as a warning because getEvents then reports a no-action
         * warning. Otherwise this is true when any recorded event's type is WARNING.
         */
        public boolean hasWarnings() {
            return events.isEmpty() || FluentIterable.from(events).anyMatch(AmendmentEvent::isWarning);
        }

        /**
         * Drains the queue until it is empty, so callbacks queued by earlier callbacks also run
         * before printing. The header goes to standard error when hasWarnings is true, and each
         * event then goes to the stream matching its own type.
         */
        public void processDeferredEvents(SimulationTimetable simulationTimetable) {
            while (!deferredEvents.isEmpty()) {
                BiConsumer<SimulationTimetable, AmendmentEventLogger> deferredEvent = deferredEvents.remove();
                deferredEvent.accept(simulationTimetable, this);
            }

            out(hasWarnings()).printf("Amendment %s%n", amendmentInstance.getTitle());
            for (AmendmentEvent event : getEvents()) {
                out(event.isWarning()).printf("  %s: %s%n", event.getTitle(), event
                    .getDescription(MeasureUnitConversion.getDefault()));
            }
        }

        private PrintStream out(boolean warning) {
            return warning ? System.err : System.out;
        }

        /**
         * With no events recorded, returns a one-element immutable list holding a warning whose
         * title and text come from Bundle. Otherwise it returns the live mutable list itself.
         */
        public List<AmendmentEvent> getEvents() {
            if (events.isEmpty()) {
                return ImmutableList.of(new AmendmentWarningImpl(
                    Bundle.NoActionTaken_DN(),
                    Bundle.NoActionTaken_SD()
                ));
            }

            return events;
        }

    }

}
