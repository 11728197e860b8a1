/*
 * Registered as an AmendmentProcessor service, it turns a replatforming configuration into a
 * timetable transformation. The transformation lets every train course through the course-level
 * filter and then selects path entries at the configured station whose own train, or any
 * connecting train, satisfies the train predicate. For each selected entry it looks up the
 * configured platform at that entry's station. If the track is missing, it logs a warning and
 * keeps the entry. Otherwise it logs a replatforming action and returns the entry with the found
 * track as its control point.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.replatforming;

import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.ReplatformingAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.AbstractSimulationTimetableTransformation;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class ReplatformingAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<ReplatformingAmendmentConfiguration> implements AmendmentProcessor {

    public ReplatformingAmendmentProcessor() {
        super(ReplatformingAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, ReplatformingAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // The predicate and strings are read from the configuration at this moment, so later edits
        // to the configuration do not reach a transformation already created.
        return new ReplatformingTimetableTransformation(eventLogger, configuration.getTrainPredicate(), configuration.getStationCode(), configuration.getNewPlatform());
    }

    private static class ReplatformingTimetableTransformation extends AbstractSimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> trainPredicate;
        private final String stationCode;
        private final String newPlatform;

        public ReplatformingTimetableTransformation(AmendmentEventLogger eventLogger, Predicate<MacroTrainCourse> trainPredicate, String stationCode, String newPlatform) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.stationCode = stationCode;
            this.newPlatform = newPlatform;
        }

        @Override
        protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalCourse, SimulationTimetable originalSimulationTimetable) {
            // The track is looked up by name on the entry's own station, not on a station found
            // from stationCode.
            final MacroStationTrack stationTrack = entry.getStation().getTrackByName(newPlatform);
            if (null == stationTrack) {
                // The entry is returned unchanged, so a missing platform yields one warning per
                // matching entry rather than stopping the transformation.
                eventLogger.addEvent(new AmendmentWarningImpl("Invalid platform", "Platform %s not found at %s", newPlatform, stationCode));
                return entry;
            }
            // Logged before the change, so entry.getStationTrack() still gives the old track name
            // recorded beside the new one.
            eventLogger.addEvent(new ReplatformingAmendmentAction(entry.getEarliestTime(), originalCourse.getTrainNumber(), stationCode, entry.getStationTrack().getName(), newPlatform));
            return entry.withMutations(b -> b.withControlPoint(stationTrack));
        }

        /**
         * Always true, so train selection is left to the per-entry matches below.
         */
        @Override
        protected boolean matches(MacroTrainCourse train, SimulationTimetable originalSimulationTimetable) {
            return true;
        }

        @Override
        protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalSimulationTimetable) {
            // An unset station code makes equals return false, so no entry matches until a station
            // is configured.
            if (!entry.getStationCode().equals(stationCode)) {
                return false;
            }
            // A connection entry matches if any of its connecting trains passes the predicate.
            // Each train is cast to MacroTrainCourse, and a ClassCastException results if it is
            // not one.
            if (entry.isConnection()) {
                for (MacroTrain connectingTrain : entry.getEntryConnection().getTrains()) {
                    if (trainPredicate.test((MacroTrainCourse) connectingTrain)) {
                        return true;
                    }
                }
                return false;
            } else {
                return trainPredicate.test((MacroTrainCourse) entry.getMacroTrain());
            }
        }
    }

}
