/*
 * Registers the processor for delay amendments, which turns a configuration into one
 * transformation that shifts the full path of each predicate-matched train later by the offset.
 * The predicate and offset are copied out when the transformation is created. matches delegates to
 * the predicate, and doTransform logs a retime event for the first entry before returning the
 * shifted path.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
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
public class DelayEntireTrainAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<DelayEntireTrainAmendmentConfiguration> 
                                                     implements AmendmentProcessor {
    
    public DelayEntireTrainAmendmentProcessor() {
        super(DelayEntireTrainAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, DelayEntireTrainAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // Calling getTrainPredicate here parses the expression if it is not yet cached; later
        // edits to the configuration do not reach this transformation.
        return new DelayEntireTrainTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getOffset());
    }
    
    private static class DelayEntireTrainTimetableTransformation extends AbstractSimulationTimetableTransformation {
        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final int offset;
    
        public DelayEntireTrainTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, int offset) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.offset = offset;
        }

        @Override
        protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // A positive offset moves the path later; the anticipate processor passes the negated
            // value instead.
            MacroTrainPath newPath = path.offset(offset);
            
            // Unlike the anticipate variant, the first argument is the departure time of the
            // original path, not of the shifted one. Example: offset 60 and a first-entry
            // departure of 36000 log 36000 before and 36060 after.
            eventLogger.addEvent(new RetimeTrainAmendmentAction(path.getDepartureTime(), originalCourse.getTrainNumber(),
                                                                path.getFirstEntry().getStationCode(),
                                                                path.getFirstEntry().getDepartureTime(),
                                                                path.getFirstEntry().getDepartureTime() + offset));
            return newPath;
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Selection depends on the course alone; the timetable is not consulted.
            return trainPredicate.test(train);
        }
    }
}
