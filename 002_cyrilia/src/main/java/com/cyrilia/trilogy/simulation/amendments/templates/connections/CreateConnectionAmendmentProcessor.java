/*
 * Turns a connection amendment configuration into a timetable transformation that pairs each
 * matching inbound train's final stop with the origin of each matching outbound train at the same
 * station. Every rejected pair is logged as a warning, and every accepted pair is logged as an
 * action and recorded as a new connection. If no pair is accepted, the original timetable comes
 * back unchanged. Otherwise a new timetable is built from copies of all courses, with inbound
 * courses moved to the outbound track where the tracks differ. Existing connections, dispatching
 * rules and timetable constraints are then rebuilt into it, and the new connections are added
 * last.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.CreateConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered as an AmendmentProcessor service and bound to CreateConnectionAmendmentConfiguration
 * through the superclass constructor.
 */
@ServiceProvider(service = AmendmentProcessor.class)
public class CreateConnectionAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<CreateConnectionAmendmentConfiguration> implements AmendmentProcessor {

    public CreateConnectionAmendmentProcessor() {
        super(CreateConnectionAmendmentConfiguration.class);
    }

    /**
     * The predicates are read once here, so the transformation keeps using these instances even if
     * the configuration's expressions are changed afterwards.
     */
    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, CreateConnectionAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        return new CreateConnectionTimetableTransformation(
                configuration.getInboundTrainPredicate(),
                configuration.getOutboundTrainPredicate(),
                configuration.getInboundEntryPredicate(),
                configuration.getMinimumConnectionTime(),
                instance.getDescription(),
                eventLogger);
    }

    /**
     * Immutable holder of the matching rules; all work happens in transform, which reads the
     * original timetable and never modifies it.
     */
    private static class CreateConnectionTimetableTransformation implements SimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        private final Predicate<MacroTrainCourse> inboundTrainPredicate;
        private final Predicate<MacroTrainCourse> outboundTrainPredicate;
        private final Predicate<MacroTrainPathEntry> inboundEntryPredicate;
        private final int minimumConnectionTime;
        private final String description;

        public CreateConnectionTimetableTransformation(Predicate<MacroTrainCourse> inboundTrainPredicate, Predicate<MacroTrainCourse> outboundTrainPredicate, Predicate<MacroTrainPathEntry> entryPredicate, int minimumConnectionTime, String description, AmendmentEventLogger eventLogger) {
            this.inboundTrainPredicate = inboundTrainPredicate;
            this.outboundTrainPredicate = outboundTrainPredicate;
            this.inboundEntryPredicate = entryPredicate;
            this.minimumConnectionTime = minimumConnectionTime;
            this.description = description;
            this.eventLogger = eventLogger;
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {
            final Set<MacroTrainCoursesConnection> newConnections = new HashSet<>();
            // Maps an inbound course to the track its destination must move to; when several
            // outbound trains on different tracks match, the last one processed wins.
            final Map<MacroTrainCourse, MacroStationTrack> inboundCourseTrack = new HashMap<>();

            for (final MacroTrainCourse inboundTrain : originalTimetable.findAllCourses(inboundTrainPredicate)) {
                // Only the destination entry of an inbound train is considered, so a connection
                // always starts where the inbound course ends.
                final MacroTrainPathEntry inboundEntry = inboundTrain.getDestinationEntry();

                if (!inboundEntryPredicate.test(inboundEntry)) {
                    continue;
                }

                // Each of the following checks skips this inbound train entirely, with a warning,
                // and no outbound candidates are examined for it.
                if (!inboundEntry.isAtStationTrack()) {
                    eventLogger.addEvent(new AmendmentWarningImpl("Invalid inbound train", "Inbound train %s does not arrive to a station track at %s",
                            inboundTrain.getTrainNumber(), inboundEntry.getStationCode()));
                    continue;
                }

                if (inboundEntry.isConnection()) {
                    eventLogger.addEvent(new AmendmentWarningImpl("Invalid inbound train", "Inbound train %s already connected at %s",
                            inboundTrain.getTrainNumber(), inboundEntry.getStationCode()));
                    continue;
                }

                // The outbound query runs again for every inbound train, and each outbound train
                // that passes the checks gets its own connection, so one inbound train can connect
                // to several.
                for (final MacroTrainCourse outboundTrain : originalTimetable.findAllCourses(outboundTrainPredicate)) {
                    final MacroTrainPathEntry outboundEntry = outboundTrain.getOriginEntry();

                    if (outboundEntry.isConnection()) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Invalid outbound train", "Outbound train %s already connected at %s",
                                outboundTrain.getTrainNumber(), outboundEntry.getStationCode()));
                        continue;
                    }

                    // Stations are compared by reference, so the two entries must point to the
                    // same station object.
                    if (outboundEntry.getStation() != inboundEntry.getStation()) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Invalid outbound train", "Wrong origin for train %s: expecting %s, got %s",
                                outboundTrain.getTrainNumber(), inboundEntry.getStationCode(), outboundEntry.getStationCode()));
                        continue;
                    }

                    // Example: arrival at 36000 s and departure at 36045 s give a gap of 45 s;
                    // with the default 60 s that pair is rejected, while a departure at 36060 s is
                    // accepted because the check is strictly less than.
                    if (outboundEntry.getDepartureTime() - inboundEntry.getArrivalTime() < minimumConnectionTime) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Invalid outbound train", "Planned connection time between %s and %s is %s but minimum time is %s",
                                inboundTrain.getTrainNumber(), outboundTrain.getTrainNumber(),
                                SecondsAsTime.toString(outboundEntry.getDepartureTime() - inboundEntry.getArrivalTime()), SecondsAsTime.toString(minimumConnectionTime)));
                        continue;
                    }

                    // The connection is first built against the original timetable and its
                    // entries; it is carried into the new timetable later through
                    // createForNewTimetable.
                    final MacroTrainCoursesConnection connection = new MacroTrainCoursesConnection(originalTimetable, inboundEntry.getStation(), Integer.valueOf(minimumConnectionTime), description);
                    connection.addEntry(inboundEntry);
                    connection.addEntry(outboundEntry);
                    newConnections.add(connection);

                    // Only a track change needs recording; when both entries already share a track
                    // the inbound course is copied as it is.
                    if (outboundEntry.getStationTrack() != inboundEntry.getStationTrack()) {
                        inboundCourseTrack.put(inboundTrain, outboundEntry.getStationTrack());
                    }

                    eventLogger.addEvent(new CreateConnectionAmendmentAction(connection.getEarliestTime(), inboundTrain.getTrainNumber(), outboundTrain.getTrainNumber(), inboundEntry.getStationTrackCode(), minimumConnectionTime));
                }
            }

            // This amendment was a no-operation; just return the original timetable
            if (newConnections.isEmpty()) {
                return originalTimetable;
            }

            // From here on a new timetable is assembled; all courses are added before any
            // connection, rule or constraint is rebuilt against it.
            final MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();

            for (final MacroTrainCourse course : originalTimetable.getCourses()) {
                if (inboundCourseTrack.containsKey(course)) {
                    // Rewrites only the destination entry of the path, setting its control point
                    // to the outbound train's track, and leaves every other entry as it is.
                    newTimetable.addCourse(course.withPath(course.getTrainPath().transform(entry -> {
                        if (entry.isDestination()) {
                            return entry.withMutations(c -> c.withControlPoint(inboundCourseTrack.get(course)));
                        }
                        return entry;
                    })));
                } else {
                    // Courses without a track change are still added as new copies through
                    // ensureNew rather than shared with the original timetable.
                    newTimetable.addCourse(course.ensureNew());
                }
            }

            // Connections, dispatching rules and constraints that createForNewTimetable returns as
            // empty are dropped from the new timetable.
            for (final MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
                originalConnection.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addConnection);
            }

            for (final MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
                originalDispatchingRule.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addDispatchingRule);
            }

            for (final MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
                originalTimetableConstraint.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addTimetableConstraint);
            }

            // The new connections go in last, after the existing ones, and each is also rebuilt
            // for the new timetable.
            for (final MacroTrainCoursesConnection newConnection : newConnections) {
                newConnection.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addConnection);
            }

            return newTimetable;
        }
    }
}
