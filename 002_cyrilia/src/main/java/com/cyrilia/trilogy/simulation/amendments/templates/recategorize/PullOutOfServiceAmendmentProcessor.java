/*
 * Registered as an AmendmentProcessor service. The SingleTransformation base class calls
 * createTransformation to build one timetable transformation from each configuration. That
 * transformation selects courses with the configured predicate, renumbers them with the service
 * class prefix, avoiding numbers already in the timetable, and sets their category when one is
 * configured. It also turns every stop that is neither a segment boundary nor a pass into a pass.
 * Each renumbering and each removed stop is recorded through the AmendmentEventLogger.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.recategorize;

import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.TrainCategory;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.actions.RecategorizeTrainAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.RemoveStopAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class PullOutOfServiceAmendmentProcessor 
        extends AbstractAmendmentProcessor.SingleTransformation<PullOutOfServiceAmendmentConfiguration>
        implements AmendmentProcessor {

    public PullOutOfServiceAmendmentProcessor() {
        // Hands the configuration class to the base class so it can work with this processor's
        // configuration type.
        super(PullOutOfServiceAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(
            AmendmentInstance instance,
            PullOutOfServiceAmendmentConfiguration configuration,
            AmendmentEventLogger eventLogger) {
        // The predicate is taken once here from the configuration's cache and shared by every
        // course this transformation tests.
        return new PullOutOfServiceTimetableTransformation(
                configuration.getTrainPredicate(),
                configuration.getCategoryName(),
                configuration.getServiceClassCode(),
                eventLogger);
    }

    /**
     * Immutable per amendment: all four fields are fixed at construction and only read by the
     * transform methods.
     */
    private static class PullOutOfServiceTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final String categoryName;
        private final String serviceClassCode;

        public PullOutOfServiceTimetableTransformation(
                Predicate<MacroTrainCourse> trainPredicate,
                String categoryName,
                String serviceClassCode,
                AmendmentEventLogger eventLogger) {
            this.trainPredicate = trainPredicate;
            this.categoryName = categoryName;
            this.serviceClassCode = serviceClassCode;
            this.eventLogger = eventLogger;
        }

        /**
         * Replaces the leading characters with the code. For example, code "5" and number "23456"
         * give "5" + "3456" = "53456". The number must be at least as long as the code, or
         * substring throws.
         */
        private String calculateNewTrainNumber(String originalTrainNumber) {
            if (serviceClassCode != null) {
                return serviceClassCode + originalTrainNumber.substring(serviceClassCode.length());
            }
            return originalTrainNumber;
        }

        @Override
        protected MacroTrainCourse doTransform(MacroTrainCourse course, SimulationTimetable simulationTimetable) {
            String originalTrainNumber = course.getTrainNumber();
            var newTrainNumber = calculateNewTrainNumber(originalTrainNumber);
            // A number that already starts with the code comes back unchanged, so it skips the
            // collision search and keeps the course as it is.
            if (!newTrainNumber.equals(originalTrainNumber)) {
                // If "53456" is taken, the loop tries "53456#1", then "53456#2", and so on, and
                // keeps the first that getTrainByNumber does not find.
                if (simulationTimetable.getTrainByNumber(newTrainNumber).isPresent()) {
                    // Find the first free "#n" suffix for the new train number
                    int suffix;
                    for (suffix = 1; simulationTimetable.getTrainByNumber(newTrainNumber + "#" + suffix).isPresent(); suffix++) {
                    }
                    newTrainNumber = newTrainNumber + "#" + suffix;
                }
                course = course.withTrainNumber(newTrainNumber);
            }

            if (categoryName != null) {
                // An unknown category name does not fail; the course gets TrainCategory.getEmpty()
                // instead.
                TrainCategory trainCategory = simulationTimetable.findCategory(categoryName).orElse(TrainCategory.getEmpty());
                course = course.withTrainCategory(trainCategory);
            }
            
            // Logged at the first path entry's departure time, so the path must have a first
            // entry. Absent settings fall back to the course's current category and to the first
            // character of its train number, which needs a non-empty number.
            eventLogger.addEvent(new RecategorizeTrainAmendmentAction(
                    course.getTrainPath().getFirstEntry().getDepartureTime(),
                    originalTrainNumber,
                    newTrainNumber,
                    ObjectUtils.coalesce(categoryName, course.getCategoryName()),
                    ObjectUtils.coalesce(serviceClassCode, course.getTrainNumber().substring(0, 1))));
            return course;
        }

        @Override
        protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse course, SimulationTimetable simulationTimetable) {
            // Only real stops are affected; segment boundaries and existing passes come back
            // unchanged and are not logged.
            if (!entry.isSegmentBoundary() && !entry.isPass()) {
                // The logged train number is derived with calculateNewTrainNumber from the course
                // passed to this method.
                eventLogger.addEvent(new RemoveStopAmendmentAction(
                        entry.getEarliestTime(),
                        calculateNewTrainNumber(course.getTrainNumber()),
                        entry.getStationCode()));
                // The stop becomes a pass, so the train runs through the station without calling.
                return entry.withMutations(c -> c.withEntryType(PathEntryType.pass));
            }
            return entry;
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            return trainPredicate.test(train);
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalSimulationTimetable) {
            // Accepts every entry, so the course predicate alone decides what is affected.
            return true;
        }

    }
}
