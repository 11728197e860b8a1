/*
 * Registers a processor that builds one timetable transformation per amendment; the transformation
 * shifts the whole path of each train accepted by the configured predicate earlier by the
 * configured offset. createTransformation reads the predicate and the offset from the
 * configuration once. The inner transformation answers matches by testing the predicate. In
 * doTransform it logs a retime event for the first entry and returns the shifted path.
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
public class AnticipateEntireTrainAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<AnticipateEntireTrainAmendmentConfiguration> 
                                                     implements AmendmentProcessor {
    
    public AnticipateEntireTrainAmendmentProcessor() {
        super(AnticipateEntireTrainAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, AnticipateEntireTrainAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // The predicate and offset are captured here, so changing the configuration afterwards
        // does not alter a transformation already created.
        return new AnticipateEntireTrainTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getOffset());
    }
    
    private static class AnticipateEntireTrainTimetableTransformation extends AbstractSimulationTimetableTransformation {
        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final int offset;
    
        public AnticipateEntireTrainTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, int offset) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.offset = offset;
        }

        @Override
        protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // Negating the offset moves the path earlier rather than later.
            MacroTrainPath newPath = path.offset(-offset);
            
            // The event records the new path's departure time, the train number, the first entry's
            // station code, and that entry's departure before and after. For example, offset 60
            // and a first departure of 36000 log 36000 and 35940, in the same unit as the path's
            // times.
            eventLogger.addEvent(new RetimeTrainAmendmentAction(newPath.getDepartureTime(), originalCourse.getTrainNumber(),
                                                                path.getFirstEntry().getStationCode(),
                                                                path.getFirstEntry().getDepartureTime(),
                                                                path.getFirstEntry().getDepartureTime() - offset));
            return newPath;
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Only the course is tested; the timetable argument plays no part in selection.
            return trainPredicate.test(train);
        }
    }
}
