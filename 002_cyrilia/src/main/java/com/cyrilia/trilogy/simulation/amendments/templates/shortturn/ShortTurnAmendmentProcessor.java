/*
 * Cuts a train's run short at a chosen intermediate station and turns it back early. The inbound
 * service is truncated at that stop. The next revenue service it hands over to, reached through
 * any chain of empty moves, now starts from the same stop. The empty moves in between are
 * cancelled, and the two services are joined by a new connection on the configured turnback
 * platform. The processor only builds a ShortTurnTimetableTransformation; its transform collects
 * one ShortTurn per matching inbound course, rebuilds every course into a fresh timetable, carries
 * existing links across, then connects each pair. Every decision and rejection goes to the shared
 * event logger, some of it deferred until the final timetable exists.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.LimitedTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.CancelServiceAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.CreateConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.PartiallyCancelServiceAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.warnings.DanglingConnectionAmendmentWarning;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentProcessor.class)
public class ShortTurnAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<ShortTurnAmendmentConfiguration> implements AmendmentProcessor {
    public ShortTurnAmendmentProcessor() {
        super(ShortTurnAmendmentConfiguration.class);
    }

    /**
     * Each amendment instance gets its own transformation holding the configuration's predicates,
     * platform name and connection time, plus the instance description, which later becomes the
     * description of every connection this transformation creates.
     */
    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance instance, ShortTurnAmendmentConfiguration configuration, AmendmentEventLogger eventLogger) {
        return new ShortTurnTimetableTransformation(
                configuration.getInboundTrainPredicate(), configuration.getEntryPredicate(),
                configuration.getTurnbackPlatform(), configuration.getConnectionTime(),
                instance.getDescription(), eventLogger
        );
    }

    private static class ShortTurnTimetableTransformation implements SimulationTimetableTransformation {
        private final AmendmentEventLogger eventLogger;
        /**
         * Marked transient, so Java serialization of the transformation leaves both predicates out
         * while keeping the other fields.
         */
        private final transient Predicate<MacroTrainCourse> trainPredicate;
        private final transient Predicate<MacroTrainPathEntry> entryPredicate;
        /**
         * Track name looked up at the turnaround station; findShortTurn rejects the short turn
         * with a warning if that station has no track of this name.
         */
        private final String turnbackPlatform;
        /**
         * Time allowed between the truncated inbound and the shortened outbound, passed unchanged
         * to the connection built in transform.
         */
        private final int connectionTime;
        private final String description;

        public ShortTurnTimetableTransformation(Predicate<MacroTrainCourse> trainPredicate, Predicate<MacroTrainPathEntry> entryPredicate, String turnbackPlatform, int connectionTime, String description, AmendmentEventLogger eventLogger) {
            this.eventLogger = eventLogger;
            this.trainPredicate = trainPredicate;
            this.entryPredicate = entryPredicate;
            this.turnbackPlatform = turnbackPlatform;
            this.connectionTime = connectionTime;
            this.description = description;
        }

        /**
         * One accepted short turn. It holds the inbound course and the entry where it now ends,
         * and the revenue course it hands over to with the entry where that now starts. It also
         * holds the track both are moved to and the empty moves between them that get cancelled.
         * transformCourse matches courses against these fields, and transform maps the two courses
         * into the new timetable.
         */
        private class ShortTurn {
            private final MacroTrainCourse inboundCourse;
            private final MacroTrainPathEntry inboundCourseEntry;
            private final MacroTrainCourse outboundCourse;
            private final MacroTrainPathEntry outboundCourseEntry;
            private final MacroStationTrack turnbackTrack;
            /**
             * Insertion-ordered and owned by this object; the constructors copy into it rather
             * than keep a caller's set.
             */
            private final Set<MacroTrainCourse> emptyMoves = new LinkedHashSet<>();

            public ShortTurn(MacroTrainCourse inboundCourse, MacroTrainPathEntry inboundCourseEntry, MacroTrainCourse outboundCourse, MacroTrainPathEntry outboundCourseEntry, MacroStationTrack turnbackTrack) {
                this.inboundCourse = inboundCourse;
                this.inboundCourseEntry = inboundCourseEntry;
                this.outboundCourse = outboundCourse;
                this.outboundCourseEntry = outboundCourseEntry;
                this.turnbackTrack = turnbackTrack;
            }

            public ShortTurn(MacroTrainCourse inboundCourse, MacroTrainPathEntry inboundCourseEntry, MacroTrainCourse outboundCourse, MacroTrainPathEntry outboundCourseEntry, MacroStationTrack turnbackTrack, MacroTrainCourse emptyMove) {
                this.inboundCourse = inboundCourse;
                this.inboundCourseEntry = inboundCourseEntry;
                this.outboundCourse = outboundCourse;
                this.outboundCourseEntry = outboundCourseEntry;
                this.turnbackTrack = turnbackTrack;
                this.emptyMoves.add(emptyMove);
            }

            /**
             * The form findShortTurn uses; the set is empty when the inbound connects straight to
             * a revenue course.
             */
            public ShortTurn(MacroTrainCourse inboundCourse, MacroTrainPathEntry inboundCourseEntry, MacroTrainCourse outboundCourse, MacroTrainPathEntry outboundCourseEntry, MacroStationTrack turnbackTrack, Set<MacroTrainCourse> emptyMoves) {
                this.inboundCourse = inboundCourse;
                this.inboundCourseEntry = inboundCourseEntry;
                this.outboundCourse = outboundCourse;
                this.outboundCourseEntry = outboundCourseEntry;
                this.turnbackTrack = turnbackTrack;
                this.emptyMoves.addAll(emptyMoves);
            }
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {
            // Phase one: only courses accepted by trainPredicate are candidates, and each yields
            // at most one ShortTurn, because findShortTurn decides on the first entry accepted by
            // entryPredicate.
            final List<ShortTurn> shortTurns = new ArrayList<>();
            for (MacroTrainCourse inboundCourse: originalTimetable.findAllCourses(trainPredicate)) {
                ShortTurn shortTurn = findShortTurn(inboundCourse);
                if (shortTurn != null) {
                    shortTurns.add(shortTurn);
                }
            }
            // Nothing matched, so the original object is returned as it is instead of an identical
            // copy.
            if (shortTurns.isEmpty()) {
                return originalTimetable;
            }
            MutableSimulationTimetable newTimetable = originalTimetable.toEmptyMutable();
            // Phase two: every course is rebuilt, not just the affected ones; a null from
            // transformCourse marks a cancelled empty move, which is simply not added.
            for (MacroTrainCourse originalCourse: originalTimetable.getCourses()) {
                MacroTrainCourse newCourse = transformCourse(originalCourse, shortTurns);
                if (newCourse != null) {
                    newTimetable.addCourse(newCourse.ensureNew());
                }
            }
            // Existing connections, dispatching rules and constraints are recreated against the
            // new timetable; when createForNewTimetable returns empty, that item is left out.
            for (MacroTrainCoursesConnection originalConnection: originalTimetable.getCoursesConnections()) {
                originalConnection.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addConnection);
            }
            for (MacroTrainCoursesDispatchingRule originalDispatchingRule: originalTimetable.getCoursesDispatchingRules()) {
                originalDispatchingRule.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addDispatchingRule);
            }
            for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint: originalTimetable.getCoursesTimetableConstraints()) {
                originalTimetableConstraint.createForNewTimetable(newTimetable)
                        .ifPresent(newTimetable::addTimetableConstraint);
            }
            // Phase three runs only after all courses exist, because getMatchingCourse maps the
            // original inbound and outbound to their rebuilt copies; if either has no match,
            // nothing is linked and nothing is logged.
            for (ShortTurn shortTurn: shortTurns) {
                newTimetable.getMatchingCourse(shortTurn.inboundCourse).ifPresent(inboundCourse -> {
                    newTimetable.getMatchingCourse(shortTurn.outboundCourse).ifPresent(outboundCourse -> {
                        MacroTrainPathEntry inboundCourseLastEntry = inboundCourse.getTrainPath().getLastEntry();
                        MacroTrainPathEntry outboundCourseFirstEntry = outboundCourse.getTrainPath().getFirstEntry();
                        // transformCourse moves both ends to turnbackTrack, but a course is
                        // rewritten only for the first ShortTurn it matches. A course that is
                        // inbound in one turn and outbound in another therefore keeps one end
                        // unchanged. Tracks are compared by identity, and a mismatch becomes a
                        // warning instead of a connection.
                        if (inboundCourseLastEntry.getStationTrack() == outboundCourseFirstEntry.getStationTrack()) {
                            // The connection sits at the inbound's new last station with
                            // connectionTime; its earliest time is then used as the time of the
                            // logged action.
                            MacroTrainCoursesConnection connection = new MacroTrainCoursesConnection(newTimetable, inboundCourseLastEntry.getStation(), connectionTime, description);
                            connection.addEntry(inboundCourseLastEntry);
                            connection.addEntry(outboundCourseFirstEntry);
                            newTimetable.addConnection(connection);
                            eventLogger.addEvent(new CreateConnectionAmendmentAction(
                                    connection.getEarliestTime(), inboundCourse.getTrainNumber(), outboundCourse.getTrainNumber(),
                                    inboundCourseLastEntry.getStationTrackCode(), connectionTime
                            ));
                        } else {
                            eventLogger.addEvent(new AmendmentWarningImpl(
                                    "Invalid amendment", "Different station tracks at %s for trains %s and %s",
                                    inboundCourseLastEntry.getStationCode(), inboundCourse.getTrainNumber(), outboundCourse.getTrainNumber()
                            ));
                        }
                    });
                });
            }
            return newTimetable;
        }

        /**
         * Scans the inbound path in order and acts on the first entry accepted by entryPredicate;
         * an origin or destination entry is rejected, since nothing can be cut there. Returns
         * null, with a logged warning, whenever no usable short turn is found.
         */
        private ShortTurn findShortTurn(MacroTrainCourse inboundCourse) {
            nextEntry: for (MacroTrainPathEntry inboundCourseEntry: inboundCourse.getTrainPath().getEntries()) {
                if (entryPredicate.test(inboundCourseEntry)) {
                    if (inboundCourseEntry.isOrigin()) {
                        eventLogger.addEvent(new AmendmentWarningImpl(
                                "Invalid amendment", "Inbound train \"%s\" starts from \"%s\"",
                                inboundCourse.getTrainNumber(), inboundCourseEntry.getStationCode()
                        ));
                        return null;
                    } else if (inboundCourseEntry.isDestination()) {
                        eventLogger.addEvent(new AmendmentWarningImpl(
                                "Invalid amendment", "Inbound train \"%s\" terminates at \"%s\"",
                                inboundCourse.getTrainNumber(), inboundCourseEntry.getStationCode()
                        ));
                        return null;
                    } else {
                        // The outbound is found through the inbound's final connection, not
                        // through the chosen station: the course it hands over to at its terminus
                        // is the one started early.
                        MacroTrainPathEntry inboundCourseLastEntry = inboundCourse.getTrainPath().getLastEntry();
                        if (inboundCourseLastEntry.isConnection()) {
                            MacroTrainCourse outboundCourse = (MacroTrainCourse) inboundCourseLastEntry.getEntryConnection().getOtherTrain(inboundCourse);

                            // Follow the chain of empty moves up to the next revenue course
                            Set<MacroTrainCourse> emptyMoves = new HashSet<>();
                            // Empty moves are recognised by an empty category. Example: inbound A
                            // ends connected to empty move E1, E1 connects to empty move E2, and
                            // E2 connects to revenue B; E1 and E2 are collected and B becomes the
                            // outbound. If the chain stops without a connection, the scan resumes
                            // at the next inbound entry with a fresh set.
                            while (outboundCourse.getCategory().isEmpty()) {
                                emptyMoves.add(outboundCourse);
                                inboundCourseLastEntry = outboundCourse.getTrainPath().getLastEntry();
                                if (inboundCourseLastEntry.isConnection()) {
                                    outboundCourse = (MacroTrainCourse) inboundCourseLastEntry.getEntryConnection().getOtherTrain(outboundCourse);
                                } else {
                                    continue nextEntry;
                                }
                            }

                            // The outbound must call at the same station object, must not end
                            // there, and must depart strictly after the inbound arrives. Example:
                            // an inbound arriving at 600 matches a departure of 601 but not 600.
                            // The first such entry in path order is taken.
                            for (MacroTrainPathEntry outboundCourseEntry: outboundCourse.getTrainPath().getEntries()) {
                                if (outboundCourseEntry.getStation() == inboundCourseEntry.getStation()
                                        && !outboundCourseEntry.isDestination()
                                        && outboundCourseEntry.getDepartureTime() > inboundCourseEntry.getArrivalTime()
                                ) {
                                    // The platform is resolved by name on that station, so the
                                    // same name can give a different track object at each station.
                                    MacroStationTrack turnbackTrack = outboundCourseEntry.getStation().getTrackByName(turnbackPlatform);
                                    if (turnbackTrack != null) {
                                        return new ShortTurn(inboundCourse, inboundCourseEntry, outboundCourse, outboundCourseEntry, turnbackTrack, emptyMoves);
                                    } else {
                                        eventLogger.addEvent(new AmendmentWarningImpl(
                                                "Invalid amendment", "Station track %s not found at %s",
                                                turnbackPlatform, outboundCourseEntry.getStationCode()
                                        ));
                                        return null;
                                    }
                                }
                            }
                            // Reached when no outbound entry passed all three checks.
                            eventLogger.addEvent(new AmendmentWarningImpl(
                                    "Invalid amendment", "Outbound train %s has no entry at %s",
                                    outboundCourse.getTrainNumber(), inboundCourseEntry.getStationCode()
                            ));
                            return null;
                        } else {
                            eventLogger.addEvent(new AmendmentWarningImpl(
                                    "Invalid amendment", "Inbound train %s does not have any connecting train at %s",
                                    inboundCourse.getTrainNumber(), inboundCourseLastEntry.getStationCode()
                            ));
                            return null;
                        }
                    }
                }
            }
            // Reached when no entry matched, or when every matching entry had an empty-move chain
            // ending without a connection.
            eventLogger.addEvent(new AmendmentWarningImpl(
                    "Invalid amendment", "Inbound train %s has no matching entry",
                    inboundCourse.getTrainNumber()
            ));
            return null;
        }

        /**
         * Returns the course rewritten for the first ShortTurn that involves it, or null when it
         * is one of that turn's empty moves; a course in no short turn comes back unchanged.
         * Because it returns on the first match, a course is never rewritten for two turns.
         */
        private MacroTrainCourse transformCourse(MacroTrainCourse course, List<ShortTurn> shortTurns) {
            for (ShortTurn shortTurn: shortTurns) {
                if (course.equals(shortTurn.inboundCourse)) {
                    MacroTrainPath inboundTrainPath = course.getTrainPath();
                    // The kept range starts at the path's current first index, not at 0, and ends
                    // at the turn entry. Example: a path indexed 0 to 9, turned at the entry with
                    // index 4, gives range 0 to 4.
                    int firstIndex = inboundTrainPath.getFirstEntry().getIndex();
                    // Entries are compared by identity, so the turn entry is found only if this
                    // course's path yields the same entry objects findShortTurn saw.
                    int lastIndex = inboundTrainPath.indexOfEntry(e -> e == shortTurn.inboundCourseEntry);
                    // The turn entry is moved to the turnback track and made a stop even if the
                    // train passed through there before, since it now reverses at it; all entries
                    // are kept and LimitedTrainPath hides those outside the range.
                    inboundTrainPath = inboundTrainPath.transform(entry -> entry == shortTurn.inboundCourseEntry ? entry.withMutations(c -> c
                            .withControlPoint(shortTurn.turnbackTrack)
                            .withEntryType(PathEntryType.stop)
                    ) : entry);
                    // Read from the unlimited original path, so the cancelled part runs from the
                    // turn station to the course's old terminus.
                    eventLogger.addEvent(new PartiallyCancelServiceAmendmentAction(
                            shortTurn.inboundCourseEntry.getLatestTime(),
                            course.getTrainNumber(),
                            shortTurn.inboundCourseEntry.getStationCode(),
                            course.getTrainPath().getLastEntry().getStationCode()
                    ));
                    // Deferred until the final timetable exists, because only then is it known
                    // whether the new last entry got a connection. Without one, a
                    // dangling-connection warning names the track code, or the station code when
                    // the entry is not on a station track.
                    eventLogger.addDeferredEvent((timetable, logger) -> {
                        timetable.getMatchingCourse(shortTurn.inboundCourse).ifPresent(inboundCourse -> {
                            MacroTrainPathEntry lastEntry = inboundCourse.getTrainPath().getLastEntry();
                            if (lastEntry.getEntryConnection() == null) {
                                OperationControlPoint controlPoint = lastEntry.getControlPoint();
                                if (controlPoint instanceof MacroStationTrack) {
                                    MacroStationTrack stationTrack = (MacroStationTrack) controlPoint;
                                    MacroStation station = stationTrack.getMacroStation();
                                    logger.addEvent(new DanglingConnectionAmendmentWarning(inboundCourse.getTrainNumber(), stationTrack.getCode()));
                                } else {
                                    MacroStation station = controlPoint.getMacroStation();
                                    logger.addEvent(new DanglingConnectionAmendmentWarning(inboundCourse.getTrainNumber(), station.getCode()));
                                }
                            }
                        });
                    });
                    return course.withPath(new LimitedTrainPath(inboundTrainPath, firstIndex, lastIndex));
                } else if (course.equals(shortTurn.outboundCourse)) {
                    MacroTrainPath outboundTrainPath = course.getTrainPath();
                    // Mirror of the inbound case: the kept range starts at the turn entry and runs
                    // to the path's existing last index.
                    int firstIndex = outboundTrainPath.indexOfEntry(e -> e == shortTurn.outboundCourseEntry);
                    int lastIndex = outboundTrainPath.getLastEntry().getIndex();
                    outboundTrainPath = outboundTrainPath.transform(entry -> entry == shortTurn.outboundCourseEntry ? entry.withMutations(c -> c
                            .withControlPoint(shortTurn.turnbackTrack)
                            .withEntryType(PathEntryType.stop)
                    ) : entry);
                    // Cancelled part runs from the course's old origin to the turn station.
                    eventLogger.addEvent(new PartiallyCancelServiceAmendmentAction(
                            course.getTrainPath().getFirstEntry().getLatestTime(),
                            course.getTrainNumber(),
                            course.getTrainPath().getFirstEntry().getStationCode(),
                            shortTurn.outboundCourseEntry.getStationCode()
                    ));
                    // Same deferred check as for the inbound, applied to the new first entry.
                    eventLogger.addDeferredEvent((timetable, logger) -> {
                        timetable.getMatchingCourse(shortTurn.outboundCourse).ifPresent(outboundCourse -> {
                            MacroTrainPathEntry firstEntry = outboundCourse.getTrainPath().getFirstEntry();
                            if (firstEntry.getEntryConnection() == null) {
                                OperationControlPoint controlPoint = firstEntry.getControlPoint();
                                if (controlPoint instanceof MacroStationTrack) {
                                    MacroStationTrack stationTrack = (MacroStationTrack) controlPoint;
                                    MacroStation station = stationTrack.getMacroStation();
                                    logger.addEvent(new DanglingConnectionAmendmentWarning(outboundCourse.getTrainNumber(), stationTrack.getCode()));
                                } else {
                                    MacroStation station = controlPoint.getMacroStation();
                                    logger.addEvent(new DanglingConnectionAmendmentWarning(outboundCourse.getTrainNumber(), station.getCode()));
                                }
                            }
                        });
                    });
                    return course.withPath(new LimitedTrainPath(outboundTrainPath, firstIndex, lastIndex));
                } else if (shortTurn.emptyMoves.contains(course)) {
                    eventLogger.addEvent(new CancelServiceAmendmentAction(
                            course.getTrainPath().getFirstEntry().getLatestTime(),
                            course.getTrainNumber(),
                            course.getTrainPath().getFirstEntry().getStationCode()
                    ));
                    return null;
                }
            }
            return course;
        }
    }
}
