/*
 * Registers, through the Lookup service annotation, a processor that turns a delay configuration
 * into a timetable transformation. In matching trains, that transformation pushes the departure at
 * each matching timed departure stop later by the offset. Each change is also reported to the
 * event logger.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.actions.RetimeTrainAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class DelayEntryDepartureAmendmentProcessor
        extends AbstractAmendmentProcessor.SingleTransformation<DelayEntryDepartureAmendmentConfiguration>
        implements AmendmentProcessor {

    public DelayEntryDepartureAmendmentProcessor() {
        super(DelayEntryDepartureAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(
            AmendmentInstance instance, DelayEntryDepartureAmendmentConfiguration configuration,
            AmendmentEventLogger eventLogger) {
        // The predicates and offset are read once here and kept in final fields, so later edits to
        // the configuration do not reach a transformation that already exists.
        return new DelayEntryDepartureTimetableTransformation(eventLogger,
                configuration.getTrainPredicate(),
                configuration.getEntryPredicate(),
                configuration.getOffset());
    }

    private static class DelayEntryDepartureTimetableTransformation
            extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final Predicate<MacroTrainPathEntry> entryPredicate;
        private final int offset;

        /**
         * The predicates come from the configuration's lazy getters and are not checked for null
         * here.
         */
        public DelayEntryDepartureTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, Predicate<MacroTrainPathEntry> entryPredicate, int offset) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.entryPredicate = entryPredicate;
            this.offset = offset;
        }

        @Override
        protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry,
                MacroTrainCourse originalCourse,
                SimulationTimetable originalSimulationTimetable) {
            // The entry is returned unchanged unless it matches the entry predicate and is a
            // departure stop with a fixed departure time; passing entries count as stops and
            // departures but skipping the free-time ones.
            if (!entryPredicate.test(entry)) {
                return entry;
            }
            if (!entry.isStop()) {
                return entry;
            }
            if (!entry.isDeparture()) {
                return entry;
            }
            if (entry.isFreeDepartureTime()) {
                return entry;
            }
            // The event carries the old and new departure times; for a departure of 3600 and an
            // offset of 60 it records 3600 as the old time and 3660 as the new one.
            eventLogger.addEvent(
                    new RetimeTrainAmendmentAction(
                            entry.getDepartureTime(),
                            originalCourse.getTrainNumber(),
                            entry.getStationCode(),
                            entry.getDepartureTime(),
                            entry.getDepartureTime().intValue() + offset));
            // The offset is applied through withMutations rather than by setting an absolute time,
            // and the result replaces the entry.
            return entry.withMutations(b -> b.withDepartureOffset(offset));
        }

        @Override
        protected boolean matches(MacroTrainCourse train,
                SimulationTimetable originalSimulationTimetable) {
            // Train selection is left wholly to the configured train predicate.
            return trainPredicate.test(train);
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry,
                SimulationTimetable originalSimulationTimetable) {
            return entryPredicate.test(entry);
        }

    }

}
