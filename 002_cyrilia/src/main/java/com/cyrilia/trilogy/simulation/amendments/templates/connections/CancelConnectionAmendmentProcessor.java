/*
 * Cancels the connections whose inbound courses match the configured train and entry predicates,
 * working on a mutable copy of the timetable. Matching connections are collected first and then
 * removed. Each removal logs a cancellation action and queues a deferred check that warns if the
 * inbound course's last entry ends up without a connection. When nothing matches, the original
 * timetable object is returned and no events are logged.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.actions.CancelConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.warnings.DanglingConnectionAmendmentWarning;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class CancelConnectionAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<CancelConnectionAmendmentConfiguration> implements AmendmentProcessor {

    public CancelConnectionAmendmentProcessor() {
        super(CancelConnectionAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, CancelConnectionAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // Takes the predicates as they are at this moment. The entry predicate defaults to
        // matching destination entries.
        return new CancelConnectionTimetableTransformation(configuration.getInboundTrainPredicate(), configuration.getInboundEntryPredicate(), eventLogger);
    }

    private static class CancelConnectionTimetableTransformation implements SimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> inboundTrainPredicate;
        private final Predicate<MacroTrainPathEntry> inboundEntryPredicate;

        public CancelConnectionTimetableTransformation(Predicate<MacroTrainCourse> inboundTrainPredicate,
                                                       Predicate<MacroTrainPathEntry> entryPredicate,
                                                       AmendmentEventLogger eventLogger) {
            this.inboundTrainPredicate = inboundTrainPredicate;
            this.inboundEntryPredicate = entryPredicate;
            this.eventLogger = eventLogger;
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {
            // A full copy, so apart from the removed connections every course and connection stays
            // as it was.
            MutableSimulationTimetable newTimetable = originalTimetable.toMutable();
            // Matches are gathered first, so removal happens outside the loop over newTimetable's
            // connections.
            Set<MacroTrainCoursesConnection> connectionsToDelete = new HashSet<>();
            for (MacroTrainCoursesConnection coursesConnection: newTimetable.getCoursesConnections()) {
                if (matches(coursesConnection)) {
                    connectionsToDelete.add(coursesConnection);
                }
            }
            // Returning the original object discards the copy when no connection matched.
            if (connectionsToDelete.isEmpty()) {
                return originalTimetable;
            }

            for (MacroTrainCoursesConnection macroTrainCoursesConnection: connectionsToDelete) {
                newTimetable.removeConnection(macroTrainCoursesConnection);

                // Only the first inbound and first outbound course are named in the event. next()
                // throws NoSuchElementException if either collection is empty.
                MacroTrainCourse inboundCourse = macroTrainCoursesConnection.getInboundTrains().iterator().next();
                MacroTrainCourse outboundCourse = macroTrainCoursesConnection.getOutboundTrains().iterator().next();
                eventLogger.addEvent(new CancelConnectionAmendmentAction(macroTrainCoursesConnection.getLatestTime(), inboundCourse.getTrainNumber(), outboundCourse.getTrainNumber(), macroTrainCoursesConnection.getStationCode()));
                // Runs later with the supplied timetable, and is skipped if the inbound course has
                // no match there.
                eventLogger.addDeferredEvent((SimulationTimetable timetable, AmendmentEventLogger deferredLogger) ->
                        timetable.getMatchingCourse(inboundCourse).ifPresent((MacroTrainCourse course) -> {
                            // course has been successfully created
                            var entry = course.getTrainPath().getLastEntry();
                            // A last entry with no connection means the inbound course no longer
                            // connects anywhere.
                            if (entry.getEntryConnection() == null) {
                                // connection has been deleted
                                var controlPoint = entry.getControlPoint();
                                // A station track is reported by its own code. Any other control
                                // point is reported by its station's code.
                                if (controlPoint instanceof MacroStationTrack stationTrack) {
                                    MacroStation station = stationTrack.getMacroStation();
                                    deferredLogger.addEvent(new DanglingConnectionAmendmentWarning(course.getTrainNumber(), stationTrack.getCode()));
                                } else {
                                    MacroStation station = controlPoint.getMacroStation();
                                    deferredLogger.addEvent(new DanglingConnectionAmendmentWarning(course.getTrainNumber(), station.getCode()));
                                }
                            }
                        })
                );
            }

            return newTimetable;
        }

        /**
         * Every inbound course must pass both the train predicate and the entry predicate. A
         * connection with no inbound courses matches, because the loop never rejects it. With two
         * inbound courses where one fails, the result is false.
         */
        private boolean matches(MacroTrainCoursesConnection coursesConnection) {
            // check inbound trains
            for (MacroTrainCourse inboundCourse: coursesConnection.getInboundTrains()) {
                if (!inboundTrainPredicate.test(inboundCourse)) {
                    return false;
                }
                // Tests the connection's entry for this course, which by default must be the
                // course's destination.
                if (!inboundEntryPredicate.test(coursesConnection.getEntry(inboundCourse))) {
                    return false;
                }
            }
            return true;
        }


    }
}
