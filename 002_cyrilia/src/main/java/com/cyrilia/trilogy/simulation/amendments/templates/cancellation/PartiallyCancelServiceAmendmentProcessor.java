/*
 * Cuts matching train courses short so that they end at a chosen path entry, and builds a new
 * timetable from the result. For each amendment instance, the processor builds a transformation
 * from the configuration's train and entry predicates, the instance description and the event
 * logger. The transformation re-adds every course to an empty mutable timetable, giving matched
 * courses a limited path that ends at the entry picked by the entry predicate. It then recreates
 * connections, dispatching rules and timetable constraints against the new courses. When the
 * original terminus of a cut course was a connection, it queues deferred checks that warn if an
 * outbound course is left without a connection.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.actions.PartiallyCancelServiceAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.warnings.DanglingConnectionAmendmentWarning;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class PartiallyCancelServiceAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<PartiallyCancelServiceAmendmentConfiguration> implements AmendmentProcessor {

    public PartiallyCancelServiceAmendmentProcessor() {
        // Hands the configuration type to the SingleTransformation base, which is typed on the
        // same class.
        super(PartiallyCancelServiceAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, PartiallyCancelServiceAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        // The transformation keeps the predicate objects returned at this moment, together with
        // the instance description and the logger that receives its events.
        return new PartiallyCancelServiceTimetableTransformation(configuration.getTrainPredicate(), configuration.getEntryPredicate(), instance.getDescription(), eventLogger);
    }

    private static class PartiallyCancelServiceTimetableTransformation implements SimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        /**
         * Marked transient, so Java serialization skips both predicate fields.
         */
        private final transient Predicate<MacroTrainCourse> trainPredicate;
        private final transient Predicate<MacroTrainPathEntry> entryPredicate;
        private final String description;

        public PartiallyCancelServiceTimetableTransformation(Predicate<MacroTrainCourse> trainPredicate, Predicate<MacroTrainPathEntry> entryPredicate, String description, AmendmentEventLogger eventLogger) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.entryPredicate = entryPredicate;
            this.description = description;
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {
            // Starts from an empty timetable rather than a copy, so every course, connection, rule
            // and constraint has to be re-added below, and anything that is not re-added is
            // dropped.
            MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();
            for (MacroTrainCourse course: originalTimetable.getCourses()) {
                if (trainPredicate.test(course)) {
                    var trainPath = course.getTrainPath();
                    var firstEntry = trainPath.getFirstEntry();
                    // The entry predicate is resolved through indexOfEntry and then getEntry, and
                    // a null result means no entry matched. With entries A, B, C, D and a
                    // predicate matching C, the destination is C.
                    var destinationEntry = trainPath.getEntry(trainPath.indexOfEntry(entryPredicate));
                    // Taken from the full path before it is limited, so this is the original
                    // terminus: it is reported as the end of the cancelled part and is the entry
                    // whose connection is checked.
                    var lastEntry = trainPath.getLastEntry();
                    if (destinationEntry != null) {
                        // The course keeps its identity but gets a path bounded by the indexes of
                        // its first entry and the destination. In the A to D example, the path
                        // runs from A to C and D is cut off.
                        newTimetable.addCourse(course.withPath(new LimitedTrainPath(trainPath, firstEntry.getIndex(), destinationEntry.getIndex())));

                        // Records the time at the new destination and the stretch that is no
                        // longer served, from the destination station to the original last
                        // station.
                        eventLogger.addEvent(new PartiallyCancelServiceAmendmentAction(destinationEntry.getLatestTime(), course.getTrainNumber(), destinationEntry.getStationCode(), lastEntry.getStationCode()));

                        // Only a connection at the original terminus is followed up. Connections
                        // at dropped intermediate entries are not inspected here.
                        if (lastEntry.isConnection()) {
                            for (MacroTrainPathEntry outgoingPathEntry: lastEntry.getEntryConnection().getOutgoingPathEntries()) {
                                // The check runs later with whatever timetable and logger the
                                // event logger supplies, so it looks the outbound course up there
                                // and not in newTimetable.
                                eventLogger.addDeferredEvent((timetable, deferredLogger) -> {
                                    // If the outbound train has no matching course in that
                                    // timetable, no warning is raised.
                                    timetable.getMatchingCourse((MacroTrainCourse) outgoingPathEntry.getMacroTrain()).ifPresent((MacroTrainCourse outboundCourse) -> {
                                        var outboundEntry = outboundCourse.getTrainPath().getFirstEntry();
                                        // A first entry with no entry connection means nothing
                                        // feeds the outbound course any more.
                                        if (outboundEntry.getEntryConnection() == null) {
                                            // no connection created for next course
                                            var controlPoint = outboundEntry.getControlPoint();
                                            // A station track is reported by its own code. Any
                                            // other control point is reported by the code of its
                                            // station.
                                            if (controlPoint instanceof MacroStationTrack stationTrack) {
                                                MacroStation station = stationTrack.getMacroStation();
                                                deferredLogger.addEvent(new DanglingConnectionAmendmentWarning(course.getTrainNumber(), stationTrack.getCode()));
                                            } else {
                                                MacroStation station = controlPoint.getMacroStation();
                                                deferredLogger.addEvent(new DanglingConnectionAmendmentWarning(course.getTrainNumber(), station.getCode()));
                                            }
                                        }
                                    });
                                });
                            }
                        }
                    } else {
                        // no entry matched, keep the course unchanged
                        newTimetable.addCourse(course.ensureNew());
                    }
                } else {
                    // Courses rejected by the train predicate are copied unchanged.
                    newTimetable.addCourse(course.ensureNew());
                }
            }

            // createForNewTimetable returns an Optional against the new courses, and an empty
            // result means the connection is not carried over.
            for (MacroTrainCoursesConnection originalConnection: originalTimetable.getCoursesConnections()) {
                var newConnection = originalConnection.createForNewTimetable(newTimetable);
                newConnection.ifPresent(newTimetable::addConnection);
            }

            // Dispatching rules follow the same pattern as connections: one that cannot be
            // recreated is left out.
            for (MacroTrainCoursesDispatchingRule originalDispatchingRule: originalTimetable.getCoursesDispatchingRules()) {
                var newDispatchingRule = originalDispatchingRule.createForNewTimetable(newTimetable);
                newDispatchingRule.ifPresent(newTimetable::addDispatchingRule);
            }

            // The same applies to timetable constraints.
            for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint: originalTimetable.getCoursesTimetableConstraints()) {
                var newTimetableConstraint = originalTimetableConstraint.createForNewTimetable(newTimetable);
                newTimetableConstraint.ifPresent(newTimetable::addTimetableConstraint);
            }

            // A new timetable is always returned, even when no course matched.
            return newTimetable;
        }


    }
}
