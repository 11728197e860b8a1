/*
 * Removes every timetable course the configured train predicate matches. Where such a course was
 * joined by a turnaround to another train at its first or last stop, it builds an empty train from
 * a named template to keep that other train's trainset moving. The processor only turns a
 * configuration into a transformation, and the nested transformation does the work in two passes.
 * The first pass collects courses to cancel and pairs of partner course and new empty course,
 * logging actions and warnings as it goes. The second pass filters out the cancelled courses,
 * makes the result mutable, and adds each empty course with a connection to its partner.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.amendments.AmendmentEventLogger;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.AmendmentProcessor;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarningImpl;
import com.cyrilia.trilogy.simulation.amendments.actions.CancelServiceAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.CreateConnectionAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.actions.CreateEmptyTrainAmendmentAction;
import com.cyrilia.trilogy.simulation.amendments.templates.AbstractAmendmentProcessor;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformation;
import com.cyrilia.trilogy.timetable.EmptyMacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MacroTrainTemplates;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered as an AmendmentProcessor service so it can be found through Lookup; the generic base
 * class receives the configuration class and calls createTransformation.
 */
@ServiceProvider(service = AmendmentProcessor.class)
public class CancelServiceAmendmentProcessor extends AbstractAmendmentProcessor.SingleTransformation<CancelServiceAmendmentConfiguration>
    implements AmendmentProcessor {

    public CancelServiceAmendmentProcessor() {
        super(CancelServiceAmendmentConfiguration.class);
    }

    @Override
    protected SimulationTimetableTransformation createTransformation(AmendmentInstance amendmentInstance, CancelServiceAmendmentConfiguration configuration,
                                                                     AmendmentEventLogger eventLogger) {
        // The configuration values are read once here, so later setter calls on the configuration
        // do not change a transformation already built; the amendment description becomes the
        // description of every connection created.
        return new CancelServiceTimetableTransformation(configuration.getTrainPredicate(), configuration.getOutboundEmptyTrainTemplateName(),
            configuration.getInboundEmptyTrainTemplateName(), configuration.getConnectionTime(), configuration.getEmptyTrainSuffix(),
            amendmentInstance.getDescription(), eventLogger);
    }

    /**
     * Holds copies of the configuration values and the template source; transform reads them but
     * never changes them, so one instance can be applied to several timetables.
     */
    private static class CancelServiceTimetableTransformation implements SimulationTimetableTransformation {

        private final AmendmentEventLogger eventLogger;
        /**
         * Selects the courses to cancel; it is marked transient, so it is not kept if the object
         * is serialized.
         */
        private final transient Predicate<MacroTrainCourse> trainPredicate;
        private final String outboundEmptyTrainTemplateName;
        private final String inboundEmptyTrainTemplateName;
        private final int connectionTime;
        private final String suffix;
        private final String description;
        /**
         * Source of the empty-train templates looked up by name in transform; a name that is not
         * found yields only a warning event.
         */
        private final MacroTrainTemplates trainTemplates;

        public CancelServiceTimetableTransformation(Predicate<MacroTrainCourse> trainPredicate, String outboundEmptyTrainTemplateName,
                                                    String inboundEmptyTrainTemplateName, int connectionTime, String suffix, String description,
                                                    AmendmentEventLogger eventLogger) {

            this.eventLogger = eventLogger;

            this.trainPredicate = trainPredicate;
            this.outboundEmptyTrainTemplateName = outboundEmptyTrainTemplateName;
            this.inboundEmptyTrainTemplateName = inboundEmptyTrainTemplateName;
            this.connectionTime = connectionTime;
            this.suffix = suffix;
            this.description = description;
            // Used until forContext supplies a lookup from the simulation context.
            this.trainTemplates = EmptyMacroTrainTemplates.getInstance();
        }

        public CancelServiceTimetableTransformation(Predicate<MacroTrainCourse> trainPredicate, String outboundEmptyTrainTemplateName,
                                                    String inboundEmptyTrainTemplateName, int connectionTime, String suffix, String description,
                                                    Lookup context, AmendmentEventLogger eventLogger) {

            this.eventLogger = eventLogger;

            this.trainPredicate = trainPredicate;
            this.outboundEmptyTrainTemplateName = outboundEmptyTrainTemplateName;
            this.inboundEmptyTrainTemplateName = inboundEmptyTrainTemplateName;
            this.connectionTime = connectionTime;
            this.suffix = suffix;
            this.description = description;
            // Templates come from the supplied context, which is how forContext binds the
            // transformation to a particular timetable's template set.
            this.trainTemplates = context.lookup(MacroTrainTemplates.class);
        }

        @Override
        public SimulationTimetableTransformation forContext(Lookup context) {
            // Returns a new instance and leaves this one untouched, so the same amendment can be
            // rebound to several contexts.
            return new CancelServiceTimetableTransformation(this.trainPredicate, this.outboundEmptyTrainTemplateName,
                this.inboundEmptyTrainTemplateName, this.connectionTime, this.suffix, this.description, context, this.eventLogger);
        }

        @Override
        public SimulationTimetable transform(SimulationTimetable originalTimetable) {

            // The three sets are only filled during the loop; the timetable is not changed until
            // every matching course has been examined.
            Set<MacroTrainCourse> coursesToCancel = new HashSet<>();
            Set<Pair<MacroTrainCourse>> inboundEmptyCoursesToConnect = new HashSet<>();
            Set<Pair<MacroTrainCourse>> outboundEmptyCoursesToConnect = new HashSet<>();

            // Courses are taken from the original timetable, so empty trains created here are
            // never themselves matched and cancelled.
            for (MacroTrainCourse courseToCancel : originalTimetable.findAllCourses(this.trainPredicate)) {

                MacroTrainPathEntry coursesToCancelFirstEntry = courseToCancel.getTrainPath().getFirstEntry();
                MacroTrainPathEntry coursesToCancelLastEntry = courseToCancel.getTrainPath().getLastEntry();
                coursesToCancel.add(courseToCancel);

                // Every matching course is logged as cancelled, even if no empty train can be
                // created for it.
                eventLogger.addEvent(new CancelServiceAmendmentAction(
                    courseToCancel.getTrainPath().getFirstEntry().getDepartureTime(),
                    courseToCancel.getTrainNumber(),
                    coursesToCancelFirstEntry.getStationCode())
                );

                MacroTrainsConnection coursesToCancelFirstEntryConnection = coursesToCancelFirstEntry.getEntryConnection();
                // Only a turnaround at the start is handled; other connection types leave the
                // inbound course without a replacement.
                if (coursesToCancelFirstEntryConnection != null && coursesToCancelFirstEntryConnection.isTurnaround()) {

                    // The other train of the turnaround is the course that arrives and would have
                    // formed the cancelled one.
                    MacroTrainCourse inboundCourse = (MacroTrainCourse) coursesToCancelFirstEntryConnection.getOtherTrain(courseToCancel);
                    MacroTrainPathEntry inboundCourseLastEntry = coursesToCancelFirstEntryConnection.getEntry(inboundCourse);
                    // For example, if the inbound course arrives at 600 and connectionTime is 5,
                    // the empty train departs at 605.
                    int emptyDepartureTime = inboundCourseLastEntry.getArrivalTime() + this.connectionTime;

                    // The outbound template must start where the cancelled course starts, because
                    // the empty train carries the trainset away from that station.
                    MacroTrainTemplate emptyTrainTemplate = this.trainTemplates.getTrainTemplate(this.outboundEmptyTrainTemplateName);
                    if (emptyTrainTemplate == null) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Template not found",
                            "Train template \"%s\" not found in the timetable", this.outboundEmptyTrainTemplateName)
                        );
                    } else if (!emptyTrainTemplate.getTrainPath().getFirstEntry().getStation().equals(coursesToCancelFirstEntry.getStation())) {
                        // The station is compared as an object, while the warning shows station
                        // codes.
                        eventLogger.addEvent(new AmendmentWarningImpl("Template not compatible",
                            "Train template \"%s\" starts from \"%s\", but the cancelled train starts from \"%s\"",
                            this.outboundEmptyTrainTemplateName, emptyTrainTemplate.getTrainPath().getFirstEntry().getStationCode(),
                            coursesToCancelFirstEntry.getStationCode())
                        );
                    } else {

                        // The cancelled course serves as the reference for the new course; the
                        // number is the inbound course's number plus the suffix, so "4711" with
                        // suffix "E" gives "4711E".
                        MacroTrainCourse emptyTrainCourse = emptyTrainTemplate.toTrainCourse(courseToCancel, emptyDepartureTime,
                            inboundCourse.getTrainNumber() + this.suffix)
                            .transform(entry -> {
                                if (entry.isFirstEntry()) {
                                    // Only the first entry is placed on the track where the
                                    // inbound course arrived, so the empty train leaves from the
                                    // track the trainset stands on.
                                    entry = entry.withMutations(c -> c.withControlPoint(inboundCourseLastEntry.getStationTrack()));
                                }

                                // Every entry carries the inbound course's arriving trainset, so
                                // the whole empty run moves that trainset.
                                return entry.withMutations(c -> c.withTrainset(inboundCourseLastEntry.getInboundTrainset()));
                            });

                        eventLogger.addEvent(new CreateEmptyTrainAmendmentAction(
                            emptyTrainCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                            emptyTrainCourse.getTrainNumber(),
                            emptyTrainCourse.getTrainPath().getFirstEntry().getStationTrackCode(),
                            this.outboundEmptyTrainTemplateName)
                        );

                        // The pair holds the course from the original timetable; it is matched
                        // again in the filtered timetable before the empty train is added.
                        outboundEmptyCoursesToConnect.add(new Pair<>(inboundCourse, emptyTrainCourse));
                    }
                }

                MacroTrainsConnection coursesToCancelLastEntryConnection = coursesToCancelLastEntry.getEntryConnection();
                // Mirrors the first-entry case: a turnaround at the end means another course would
                // have been formed from the cancelled one's trainset.
                if (coursesToCancelLastEntryConnection != null && coursesToCancelLastEntryConnection.isTurnaround()) {

                    MacroTrainCourse outboundCourse = (MacroTrainCourse) coursesToCancelLastEntryConnection.getOtherTrain(courseToCancel);
                    MacroTrainPathEntry outboundCourseFirstEntry = coursesToCancelLastEntryConnection.getEntry(outboundCourse);

                    MacroTrainTemplate emptyTrainTemplate = this.trainTemplates.getTrainTemplate(this.inboundEmptyTrainTemplateName);
                    if (emptyTrainTemplate == null) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Template not found",
                            "Train template \"%s\" not found in the timetable", this.inboundEmptyTrainTemplateName)
                        );
                        // Ends handling of this cancelled course, so no empty train is queued for
                        // its outbound partner.
                        continue;
                    }

                    // The inbound template must end where the cancelled course ends, so the
                    // trainset arrives where the outbound course departs.
                    if (!emptyTrainTemplate.getTrainPath().getLastEntry().getStation().equals(coursesToCancelLastEntry.getStation())) {
                        eventLogger.addEvent(new AmendmentWarningImpl("Template not compatible",
                            "Train template \"%s\" arrives at \"%s\", but the cancelled train ends at \"%s\"",
                            this.inboundEmptyTrainTemplateName, emptyTrainTemplate.getTrainPath().getLastEntry().getStationCode(),
                            coursesToCancelLastEntry.getStationCode())
                        );
                        continue;
                    }

                    // The empty train must arrive connectionTime before the outbound course departs
                    int emptyDepartureTime = outboundCourseFirstEntry.getDepartureTime() - this.connectionTime -
                        emptyTrainTemplate.getTrainPath().getRunningTime();

                    // For example, with the outbound course departing at 900, connectionTime 5 and
                    // a template running time of 120, the empty train departs at 775 and arrives
                    // at 895.
                    MacroTrainCourse emptyTrainCourse = emptyTrainTemplate.toTrainCourse(courseToCancel, emptyDepartureTime,
                        outboundCourse.getTrainNumber() + this.suffix)
                        .transform(entry -> {
                            if (entry.isLastEntry()) {
                                // Only the last entry is moved to the outbound course's departure
                                // track, so the empty train arrives where the trainset is needed.
                                entry = entry.withMutations(c -> c.withControlPoint(outboundCourseFirstEntry.getStationTrack()));
                            }

                            // Every entry carries the trainset the outbound course departs with.
                            return entry.withMutations(c -> c.withTrainset(outboundCourseFirstEntry.getOutboundTrainset()));
                        });

                    eventLogger.addEvent(new CreateEmptyTrainAmendmentAction(
                        emptyTrainCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                        emptyTrainCourse.getTrainNumber(),
                        emptyTrainCourse.getTrainPath().getFirstEntry().getStationTrackCode(),
                        this.inboundEmptyTrainTemplateName)
                    );

                    inboundEmptyCoursesToConnect.add(new Pair<>(outboundCourse, emptyTrainCourse));
                }
            }

            // Cancelled courses are filtered out before the timetable is made mutable, so none of
            // them reach the new timetable.
            originalTimetable = originalTimetable.filterCourses(course -> !coursesToCancel.contains(course));

            MutableSimulationTimetable newTimetable = originalTimetable.toMutable();

            for (Pair<MacroTrainCourse> pair : outboundEmptyCoursesToConnect) {
                // Partner courses are looked up in the new timetable; when no match is found,
                // neither the empty train nor its connection is added.
                newTimetable.getMatchingCourse(pair.getFirst()).ifPresent(inboundTrain -> {

                    MacroTrainCourse emptyTrainCourse = pair.getSecond();
                    newTimetable.addCourse(emptyTrainCourse);

                    // The connection sits at the partner's last station and uses the same
                    // connectionTime that set the empty train's departure.
                    MacroTrainCoursesConnection connection = new MacroTrainCoursesConnection(newTimetable,
                        inboundTrain.getTrainPath().getLastEntry().getStation(), this.connectionTime, this.description);

                    // Entries are added in arrival-then-departure order: the partner's last entry
                    // first, then the empty train's first entry.
                    connection.addEntry(inboundTrain.getTrainPath().getLastEntry());
                    connection.addEntry(emptyTrainCourse.getTrainPath().getFirstEntry());

                    newTimetable.addConnection(connection);

                    eventLogger.addEvent(new CreateConnectionAmendmentAction(
                        inboundTrain.getTrainPath().getFirstEntry().getDepartureTime(),
                        inboundTrain.getTrainNumber(),
                        emptyTrainCourse.getTrainNumber(),
                        emptyTrainCourse.getTrainPath().getFirstEntry().getStationTrackCode(),
                        this.connectionTime)
                    );
                });
            }

            for (Pair<MacroTrainCourse> pair : inboundEmptyCoursesToConnect) {
                // For the inbound case, the empty train feeds the outbound partner rather than
                // taking a trainset from it.
                newTimetable.getMatchingCourse(pair.getFirst()).ifPresent(outboundTrain -> {

                    MacroTrainCourse emptyTrainCourse = pair.getSecond();
                    newTimetable.addCourse(emptyTrainCourse);

                    // The connection sits at the outbound course's first station, where the empty
                    // train ends.
                    MacroTrainCoursesConnection connection = new MacroTrainCoursesConnection(newTimetable,
                        outboundTrain.getTrainPath().getFirstEntry().getStation(), this.connectionTime, this.description);

                    // The outbound course's first entry is added before the empty train's last
                    // entry.
                    connection.addEntry(outboundTrain.getTrainPath().getFirstEntry());
                    connection.addEntry(emptyTrainCourse.getTrainPath().getLastEntry());

                    newTimetable.addConnection(connection);

                    // The event is keyed on the empty train's departure, because here the empty
                    // train is the arriving side of the connection.
                    eventLogger.addEvent(new CreateConnectionAmendmentAction(
                        emptyTrainCourse.getTrainPath().getFirstEntry().getDepartureTime(),
                        emptyTrainCourse.getTrainNumber(),
                        outboundTrain.getTrainNumber(),
                        outboundTrain.getTrainPath().getFirstEntry().getStationTrackCode(),
                        this.connectionTime)
                    );
                });
            }

            return newTimetable;
        }
    }
}
