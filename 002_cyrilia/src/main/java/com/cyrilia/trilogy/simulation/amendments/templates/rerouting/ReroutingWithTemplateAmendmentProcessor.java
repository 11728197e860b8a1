/*
 * Provides an amendment processor, registered as a service, that replaces part of a matching train
 * course's path with the path of a named train template. createTransformation builds a
 * transformation holding the configuration's train predicate and template name. That first
 * instance looks templates up in EmptyMacroTrainTemplates. forContext builds a copy that takes its
 * MacroTrainTemplates from the given Lookup instead. doTransform finds the template and checks
 * that the original course passes the template's first station and later its last station. It logs
 * a warning for each end it cannot find; when both are found, it reroutes the path and logs a
 * rerouting action.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.ReroutingWithTemplateAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;
import com.cyrilia.trilogy.timetable.EmptyMacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MacroTrainTemplates;

import java.util.function.Predicate;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class ReroutingWithTemplateAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<ReroutingWithTemplateAmendmentConfiguration> implements AmendmentProcessor {

    public ReroutingWithTemplateAmendmentProcessor() {
        super(ReroutingWithTemplateAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, ReroutingWithTemplateAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // Only the train predicate and the template name are read from the configuration here; the
        // instance argument is not used.
        return new ReroutingTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getTemplateName());
    }

    private static class ReroutingTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final String templateName;
        /**
         * Where templates are looked up by name: the empty instance in the three-argument
         * constructor, or what the context Lookup returns in the four-argument one.
         */
        private final MacroTrainTemplates trainTemplates;

        public ReroutingTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, String templateName) {
            super();
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.templateName = templateName;
            this.trainTemplates = EmptyMacroTrainTemplates.getInstance();
        }

        public ReroutingTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, String templateName, Lookup context) {
            super();
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.templateName = templateName;
            this.trainTemplates = context.lookup(MacroTrainTemplates.class);
        }

        @Override
        public AbstractSimulationTimetableTransformation forContext(Lookup context) {
            return new ReroutingTimetableTransformation(eventLogger, trainPredicate, templateName, context);
        }

        @Override
        protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // The template is looked up again by name on every call, so it reflects the current
            // contents of trainTemplates.
            MacroTrainTemplate trainTemplate = trainTemplates.getTrainTemplate(templateName);

            // With no template there is nothing to reroute to, so a warning is logged and the path
            // is returned as it came in.
            if (trainTemplate == null) {
                eventLogger.addEvent(new AmendmentWarningImpl(
                        "Template not found",
                        "Train template \"%s\" not found in the timetable",
                        templateName));
                return path;
            }

            MacroTrainPath reroutingPath = trainTemplate.getTrainPath();
            MacroTrainPathEntry firstReroutingEntry = reroutingPath.getFirstEntry();
            MacroTrainPathEntry lastReroutingEntry = reroutingPath.getLastEntry();

            boolean firstMatched = false;
            boolean lastMatched = false;
            MacroTrainPathEntry firstReroutedEntry = null;

            // The scan walks the original course's entries, not the path argument, which may
            // already carry earlier changes. Example: course A,B,C,D with template B..D sets
            // firstMatched at B and lastMatched at D. With template D..B, D sets firstMatched but
            // no B follows, so the end warning is logged.
            for (MacroTrainPathEntry entry : originalCourse.getTrainPath().getEntries()) {
                // Because of the else-if, the entry that matches the first station is never also
                // tested against the last station. A template whose first and last stations are
                // the same therefore needs a later second visit.
                if (!firstMatched && entry.getStation().equals(firstReroutingEntry.getStation())) {
                    firstMatched = true;
                    firstReroutedEntry = entry;

                } else if (firstMatched && entry.getStation().equals(lastReroutingEntry.getStation())) {
                    lastMatched = true;
                    break;
                }
            }

            // If the start is not found, lastMatched also stays false, so both warnings are logged
            // for that course.
            if (!firstMatched) {
                eventLogger.addEvent(new AmendmentWarningImpl(
                        "Invalid train template",
                        "Start of template not found on train %s: %s",
                        originalCourse,
                        firstReroutingEntry.getStation()));
            }

            if (!lastMatched) {
                eventLogger.addEvent(new AmendmentWarningImpl(
                        "Invalid train template",
                        "End of template not found on train %s: %s",
                        originalCourse,
                        lastReroutingEntry.getStation()));
            }

            if (firstMatched && lastMatched) {
                try {
                    // path is reassigned before the action is built. If building or logging the
                    // action throws, the catch returns the already rerouted path.
                    path = path.reroute(reroutingPath);

                    // The action's time comes from the original course's entry at the template's
                    // first station, not from the rerouted path.
                    eventLogger.addEvent(new ReroutingWithTemplateAmendmentAction(
                            firstReroutedEntry.getEarliestTime(),
                            originalCourse.getTrainNumber(),
                            reroutingPath.getDepartureStation().getCode(),
                            reroutingPath.getArrivalStation().getCode(),
                            trainTemplate.getTrainNumber()));

                } catch (RuntimeException ex) {
                    // Any RuntimeException, from reroute or from building the action, becomes a
                    // warning that carries the exception's message.
                    eventLogger.addEvent(new AmendmentWarningImpl("Invalid train template", ex.getMessage()));
                    return path;
                }
            }

            return path;
        }

        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            // Selection depends only on the configured predicate; the original simulation
            // timetable is not consulted.
            if (!trainPredicate.test(train)) {
                return false;
            }

            return true;
        }
    }
}
