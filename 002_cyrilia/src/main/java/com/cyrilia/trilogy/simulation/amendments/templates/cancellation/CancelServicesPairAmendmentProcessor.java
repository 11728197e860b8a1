/*
 * Cancels each inbound train course matched by a predicate, together with the course it turns
 * around into. When the inbound course starts with a turnaround and the outbound course ends with
 * one at the same station, the preceding course is rejoined to the following course by a new
 * connection. The processor builds one transformation per amendment instance. Its transform method
 * first scans the original timetable to collect courses to cancel, pairs to connect and
 * destination tracks to rewrite, logging actions and deferring dangling-connection checks as it
 * goes. It then rebuilds a timetable without the cancelled courses, recreates connections,
 * dispatching rules and constraints, and adds the new connections last.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.CancelConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.CancelServiceAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.CreateConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.warnings.DanglingConnectionAmendmentWarning;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

/**
 * Code that processes the CancelServicePairAmendment.
 *
 * In condensed form, it does the following:
 *
 * <ol>
 * <li> Marks trains for cancellation; </li>
 * <li> If the cancelled train is connected to another train by turnaround, marks it for cancellation; </li>
 * <li> If both trains are part of a longer sequence, generates a turnaround connection between previous and next trains. </li>
 * </ol>
 */
@ServiceProvider(service = AmendmentProcessor.class)
public class CancelServicesPairAmendmentProcessor
        extends AbstractAmendmentProcessor.SingleTransformation<CancelServicesPairAmendmentConfiguration>
        implements AmendmentProcessor {

    /**
     * Hands the configuration class to the single-transformation base class.
     */
    public CancelServicesPairAmendmentProcessor() {
        super(CancelServicesPairAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, CancelServicesPairAmendmentConfiguration configuration,
            AmendmentEventLogger eventLogger) {
        // The predicate and the instance description are captured here; the description is later
        // passed to every connection this transformation creates.
        return new CancelServicesPairTimetableTransformation(configuration.getInboundTrainPredicate(), instance.getDescription(), eventLogger);
    }

    /**
     * All fields are final and every working collection is local to transform.
     */
    private static class CancelServicesPairTimetableTransformation implements SimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        /**
         * Selects the inbound courses; each match is cancelled, whatever happens to its
         * neighbours.
         */
        private final Predicate<MacroTrainCourse> inboundTrainPredicate;
        private final String description;

        public CancelServicesPairTimetableTransformation(Predicate<MacroTrainCourse> inboundTrainPredicate, String description, AmendmentEventLogger eventLogger) {
            this.inboundTrainPredicate = inboundTrainPredicate;
            this.eventLogger = eventLogger;
            this.description = description;
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {

            // Courses removed from the rebuilt timetable; a set, so a course reached twice is
            // cancelled once.
            Set<MacroTrainCourse> coursesToCancel = new HashSet<>();
            // Pairs of (previous course, next course) from the original timetable; they are
            // resolved against the new timetable only after it is filled.
            Set<Pair<MacroTrainCourse>> coursesToConnect = new HashSet<>();
            // Maps a previous course to the track where its next course starts, filled only when
            // the two tracks differ.
            Map<MacroTrainCourse, MacroStationTrack> inboundCourseTrack = new HashMap<>();

            // Find inbound trains and the trains connected to them.
            for (MacroTrainCourse inboundCourse : originalTimetable.findAllCourses(inboundTrainPredicate)) {

                // The first entry's connection leads back to the preceding course, and the last
                // entry's connection leads to the outbound course.
                MacroTrainPathEntry inboundCourseFirstEntry = inboundCourse.getTrainPath().getFirstEntry();
                MacroTrainPathEntry inboundCourseLastEntry = inboundCourse.getTrainPath().getLastEntry();

                // First, cancel inbound train.
                coursesToCancel.add(inboundCourse);
                // The cancellation is logged with the first entry's departure time and station.
                eventLogger.addEvent(new CancelServiceAmendmentAction(inboundCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                        inboundCourse.getTrainNumber(), inboundCourse.getTrainPath().getFirstEntry().getStationCode()));

                // Second, cancel the outbound train and connect the inbound train's previous with the outbound train's next.
                MacroTrainsConnection inboundCourseLastEntryConnection = inboundCourseLastEntry.getEntryConnection();
                // Without a connection at the inbound course's last entry, only the inbound course
                // is cancelled.
                if (inboundCourseLastEntryConnection != null) {
                    // For a non-turnaround connection, the inbound course stays cancelled, but the
                    // outbound course is left alone and no rejoin is attempted.
                    if (!inboundCourseLastEntryConnection.isTurnaround()) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Invalid amendment",
                                "Connection of train %s at %s is not a turnaround", inboundCourse.getTrainNumber(), inboundCourseLastEntry.getControlPoint()));
                        continue;
                    }

                    // The train on the other side of the turnaround is treated as the outbound
                    // course.
                    MacroTrainCourse outboundCourse = (MacroTrainCourse) inboundCourseLastEntryConnection.getOtherTrain(inboundCourse);

                    // Cancelling the turnaround is logged at the outbound course's first departure
                    // and station track.
                    eventLogger.addEvent(new CancelConnectionAmendmentAction(outboundCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                            inboundCourse.getTrainNumber(), outboundCourse.getTrainNumber(),
                            outboundCourse.getTrainPath().getFirstEntry().getStationTrackCode()));

                    coursesToCancel.add(outboundCourse);

                    eventLogger.addEvent(new CancelServiceAmendmentAction(outboundCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                            outboundCourse.getTrainNumber(), outboundCourse.getTrainPath().getFirstEntry().getStationCode()));


                    // The outbound course's last entry leads to the following course, just as the
                    // inbound first entry leads to the preceding one.
                    MacroTrainPathEntry outboundCourseLastEntry = outboundCourse.getTrainPath().getLastEntry();

                    MacroTrainsConnection inboundCourseFirstEntryConnection = inboundCourseFirstEntry.getEntryConnection();
                    MacroTrainsConnection outboundCourseLastEntryConnection = outboundCourseLastEntry.getEntryConnection();

                    // All four connection checks and a same-station identity check must pass.
                    // Example: A turns at X into inbound, inbound turns into outbound, and
                    // outbound turns at X into B. Inbound starts at X and outbound ends at X, so A
                    // and B are paired at X.
                    if (inboundCourseFirstEntryConnection != null
                            && inboundCourseFirstEntryConnection.isTurnaround()
                            && outboundCourseLastEntryConnection != null
                            && outboundCourseLastEntryConnection.isTurnaround()
                            && inboundCourseFirstEntry.getStation() == outboundCourseLastEntry.getStation()) {
                        // connect them

                        MacroTrainCourse previousCourse = (MacroTrainCourse) inboundCourseFirstEntryConnection.getOtherTrain(inboundCourse);
                        MacroTrainCourse nextCourse = (MacroTrainCourse) outboundCourseLastEntryConnection.getOtherTrain(outboundCourse);

                        // Only the pair is recorded here; the connection is created once both
                        // courses exist in the new timetable.
                        coursesToConnect.add(new Pair<>(previousCourse, nextCourse));

                        // The tracks are compared by reference. If A ends on track 1 and B starts
                        // on track 2, A's destination is moved to track 2, so both ends meet on
                        // one track.
                        if (previousCourse.getTrainPath().getLastEntry().getStationTrack() != nextCourse.getTrainPath().getFirstEntry().getStationTrack()) {
                            inboundCourseTrack.put(previousCourse, nextCourse.getTrainPath().getFirstEntry().getStationTrack());
                        }
                        // Skips the dangling-connection checks below, because both neighbours get
                        // rejoined.
                        continue;

                    } else if (inboundCourseFirstEntryConnection != null) {

                        // Reached when the preceding course exists but the rejoin conditions
                        // failed.
                        MacroTrainCourse previousCourse = (MacroTrainCourse) inboundCourseFirstEntryConnection.getOtherTrain(inboundCourse);

                        // previous train can have another connection, if not then assign dangling connection warning to log
                        eventLogger.addDeferredEvent((timetable, logger) -> {
                            // The check runs later, against the timetable and logger the deferred
                            // callback receives; if the previous course has no match there,
                            // nothing is logged.
                            timetable.getMatchingCourse(previousCourse).ifPresent(matchingCourse -> {
                                MacroTrainPathEntry lastEntry = matchingCourse.getTrainPath().getLastEntry();
                                // A warning is logged only when the previous course's last entry
                                // has no connection at all.
                                if (lastEntry.getEntryConnection() == null) {
                                    OperationControlPoint controlPoint = lastEntry.getControlPoint();
                                    // The track code is reported when the control point is a
                                    // station track; otherwise the code of its station is used.
                                    if (controlPoint instanceof MacroStationTrack) {
                                        MacroStationTrack stationTrack = (MacroStationTrack) controlPoint;
                                        stationTrack.getMacroStation();
                                        logger.addEvent(new DanglingConnectionAmendmentWarning(matchingCourse.getTrainNumber(), stationTrack.getCode()));
                                    } else {
                                        MacroStation station = controlPoint.getMacroStation();
                                        logger.addEvent(new DanglingConnectionAmendmentWarning(matchingCourse.getTrainNumber(), station.getCode()));
                                    }
                                }
                            });
                        });
                    }

                    // Runs whenever the rejoin was not made, including the case where the
                    // previous-course check above was also registered.
                    if (outboundCourseLastEntryConnection != null) {
                        MacroTrainCourse nextCourse = (MacroTrainCourse) outboundCourseLastEntryConnection.getOtherTrain(outboundCourse);

                        // next train can have another connection, if not then assign dangling connection warning to log
                        eventLogger.addDeferredEvent((timetable, logger) -> {
                            // Same as the check above, but for the following course's first entry.
                            timetable.getMatchingCourse(nextCourse).ifPresent(matchingCourse -> {
                                MacroTrainPathEntry firstEntry = matchingCourse.getTrainPath().getFirstEntry();
                                if (firstEntry.getEntryConnection() == null) {
                                    OperationControlPoint controlPoint = firstEntry.getControlPoint();
                                    if (controlPoint instanceof MacroStationTrack) {
                                        MacroStationTrack stationTrack = (MacroStationTrack) controlPoint;
                                        stationTrack.getMacroStation();
                                        logger.addEvent(new DanglingConnectionAmendmentWarning(matchingCourse.getTrainNumber(), stationTrack.getCode()));
                                    } else {
                                        MacroStation station = controlPoint.getMacroStation();
                                        logger.addEvent(new DanglingConnectionAmendmentWarning(matchingCourse.getTrainNumber(), station.getCode()));
                                    }
                                }
                            });
                        });
                    }
                }
            }

            // When nothing matched, the original instance is returned and no rebuild takes place.
            if (coursesToCancel.isEmpty()) {
                return originalTimetable;
            }

            // The rebuilt timetable is filled in the steps below, starting with courses, because
            // the later steps look courses up in it.
            MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();

            // Keeps the original course order and drops every cancelled course.
            for (MacroTrainCourse course : originalTimetable.getCourses()) {
                if (coursesToCancel.contains(course)) {
                    continue;
                }

                // Only the destination entry of a previous course is moved, to the start track of
                // its next course; every other entry is kept.
                if (inboundCourseTrack.containsKey(course)) {
                    newTimetable.addCourse(course.withPath(course.getTrainPath().transform(entry -> {
                        if (entry.isDestination()) {
                            return entry.withMutations(c -> c.withControlPoint(inboundCourseTrack.get(course)));
                        } else {
                            return entry;
                        }
                    })));
                } else {
                    newTimetable.addCourse(course.ensureNew());
                }
            }

            // Each connection is recreated against the new timetable, and those that yield an
            // empty result are dropped.
            for (MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
                originalConnection.createForNewTimetable(newTimetable).ifPresent(newTimetable::addConnection);
            }

            // Dispatching rules and timetable constraints follow the same recreate-or-drop pattern
            // as connections.
            for (MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
                originalDispatchingRule.createForNewTimetable(newTimetable).ifPresent(newTimetable::addDispatchingRule);
            }

            for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
                originalTimetableConstraint.createForNewTimetable(newTimetable).ifPresent(newTimetable::addTimetableConstraint);
            }

            // Runs after courses and copied connections are in place. A pair is skipped if either
            // course has no match in the new timetable.
            for (Pair<MacroTrainCourse> pair : coursesToConnect) {
                newTimetable.getMatchingCourse(pair.getFirst()).ifPresent(inboundTrain -> {
                    newTimetable.getMatchingCourse(pair.getSecond()).ifPresent(outboundTrain -> {
                        // The connection sits at the previous course's final station. The same
                        // value 60 is reported in the logged action below.
                        MacroTrainCoursesConnection connection = new MacroTrainCoursesConnection(newTimetable,
                                inboundTrain.getTrainPath().getLastEntry().getStation(),
                                60,
                                description
                        );
                        // The arriving entry is added first, then the departing entry of the next
                        // course.
                        connection.addEntry(inboundTrain.getTrainPath().getLastEntry());
                        connection.addEntry(outboundTrain.getTrainPath().getFirstEntry());

                        // The logged time is the connection's earliest time, taken after both
                        // entries are added.
                        eventLogger.addEvent(new CreateConnectionAmendmentAction(connection.getEarliestTime(),
                                inboundTrain.getTrainNumber(), outboundTrain.getTrainNumber(),
                                outboundTrain.getTrainPath().getFirstEntry().getStationTrackCode(), 60));
                        newTimetable.addConnection(connection);
                    });
                });
            }

            return newTimetable;
        }
    }
}
