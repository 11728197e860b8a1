/*
 * Registered as an AmendmentProcessor service, this class turns each remove-stop configuration
 * into a timetable transformation. The transformation's two matches overrides filter courses by
 * the train predicate and entries by the entry predicate, and doTransform rewrites an entry it is
 * given from a stop into a pass. Entries that cannot lose their stop are returned unchanged with a
 * warning in the event log. Each removed stop is logged as a RemoveStopAmendmentAction.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.removestop;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.RemoveStopAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class RemoveStopAmendmentProcessor
        extends AbstractAmendmentProcessor.SingleTransformation<RemoveStopAmendmentConfiguration> implements AmendmentProcessor {

    public RemoveStopAmendmentProcessor() {
        super(RemoveStopAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(
            AmendmentInstance instance, RemoveStopAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {

        // The predicates are read once here. A later setter on the configuration clears its own
        // cache, but this transformation keeps the predicates it was given.
        return new RemoveStopTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getEntryPredicate());
    }

    private static class RemoveStopTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final Predicate<MacroTrainPathEntry> entryPredicate;

        public RemoveStopTimetableTransformation(
                AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, Predicate<MacroTrainPathEntry> entryPredicate) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.entryPredicate = entryPredicate;
        }

        @Override
        protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // A non-stop entry has no stop to remove, so it is kept as it is and only a warning is
            // logged.
            if (!entry.isStop()) {
                eventLogger.addEvent(new AmendmentWarningImpl("Invalid entry", "Entry at %s is not a stop", entry.getStationCode()));
                return entry;
            }
            // Segment boundaries (connections, turnbacks and trainset changes, per the warning
            // text) keep their stop. This is the same check that the template's isSupported uses.
            if (entry.isSegmentBoundary()) {
                eventLogger.addEvent(new AmendmentWarningImpl("Invalid entry", "Entry at %s must be a stop, because it is a connection, a turnback or a trainset change", entry.getStationCode()));
                return entry;
            }

            eventLogger.addEvent(new RemoveStopAmendmentAction(entry.getEarliestTime(), originalCourse.getTrainNumber(), entry.getStationCode()));
            // Returns the entry produced by withMutations: the type becomes pass and the stop time
            // 0, so the train no longer dwells at this station, and the comment marks the change.
            return entry.withMutations(b -> b
                    .withEntryType(PathEntryType.pass)
                    .withStopTime(0)
                    .withComment("Remove stop amendment")
            );
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            return trainPredicate.test(train);
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalSimulationTimetable) {
            return entryPredicate.test(entry);
        }

    }
}
