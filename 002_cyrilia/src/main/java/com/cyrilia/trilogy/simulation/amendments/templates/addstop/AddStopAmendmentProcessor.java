/*
 * Service-registered processor for AddStopAmendmentConfiguration. createTransformation reads the
 * train predicate, the entry predicate and the minimum stop time from the configuration, and hands
 * them with the event logger to a private transformation. In that transformation, the two matches
 * overloads test trains and path entries against the predicates. doTransform turns a non-stop
 * entry into a stop and logs an AddStopAmendmentAction. An entry that is already a stop is
 * returned unchanged, and only a warning is logged for it. The transformation is built fresh for
 * each call, so no state is shared between amendments.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.addstop;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.AddStopAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;

import org.openide.util.lookup.ServiceProvider;

/**
 * An amendment processor to add a stop.
 */
@ServiceProvider(service = AmendmentProcessor.class)
public class AddStopAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<AddStopAmendmentConfiguration>
        implements AmendmentProcessor {

    public AddStopAmendmentProcessor() {
        super(AddStopAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(
            AmendmentInstance instance,
            AddStopAmendmentConfiguration configuration,
            AmendmentEventLogger eventLogger) {
        // The predicates are fetched once here and stored in final fields. A later change to the
        // configuration does not affect a transformation that has already been built.
        return new AddStopTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getEntryPredicate(), configuration.getMinStopTime());
    }

    private static class AddStopTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final Predicate<MacroTrainPathEntry> entryPredicate;
        private final int minStopTime;

        public AddStopTimetableTransformation(AmendmentEventLogger eventLogger,
                                              Predicate<MacroTrainCourse> trainPredicate,
                                              Predicate<MacroTrainPathEntry> entryPredicate,
                                              int minStopTime) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.entryPredicate = entryPredicate;
            this.minStopTime = minStopTime;
        }

        @Override
        protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // An existing stop is left untouched, and a warning names its station code instead of
            // logging an action.
            if (entry.isStop()) {
                eventLogger.addEvent(new AmendmentWarningImpl("Invalid entry", "Entry at %s is already a stop", entry.getStationCode()));
                return entry;
            }
            // The action is logged before the entry is rewritten. Its time is the entry's earliest
            // time, and it carries the train number from the course.
            eventLogger.addEvent(new AddStopAmendmentAction(entry.getEarliestTime(), originalCourse.getTrainNumber(), entry.getStationCode(), minStopTime));
            // The entry becomes setDownOnly, and both its minimum and its actual stop time are set
            // to minStopTime. With the template default of 60, both become 60. The comment field
            // marks the entry as coming from this amendment.
            return entry.withMutations(b
                    -> b.withEntryType(PathEntryType.setDownOnly)
                            .withMinimumStopTime(minStopTime)
                            .withStopTime(minStopTime)
                            .withComment("Add stop amendment"));
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Only trains accepted by the configured train predicate are considered.
            return trainPredicate.test(train);
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalSimulationTimetable) {
            // An empty entry expression was turned into an always-true predicate, so every entry
            // of a matching train passes here.
            return entryPredicate.test(entry);
        }

    }

}
