/*
 * Builds a SimulationTimetableImpl from any Timetable by expanding each train into single-day
 * courses over the simulation period, trimming each course's path to the simulation area and time
 * window, and storing it as enabled or disabled according to the settings. The trimming conditions
 * are set up once in a LimitedTrainPathFactory and reused for every course. Connections,
 * dispatching rules and timetable constraints of the source timetable are then instantiated for
 * each date between the earliest and latest schedule date of the enabled courses. That step must
 * come after the courses are added, because it reads timetable.getCourses().
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.LimitedTrainPathFactory;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.timetable.Timetable;

import java.time.LocalDate;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered through the NetBeans Lookup with position 1000, so SimulationTimetable.create tries
 * factories with a lower position first; since this one accepts everything, it acts as the
 * fallback.
 */
@ServiceProvider(service = SimulationTimetableFactory.class, position = 1000)
public class SimulationTimetableFactoryImpl implements SimulationTimetableFactory {

    private final Logger logger = LoggerFactory.getLogger(SimulationTimetableFactoryImpl.class);

    @Override
    public boolean isSupported(Timetable timetable) {
        // Accepts every timetable, so create is reached for any input that no earlier factory
        // claimed.
        return true;
    }

    @Override
    public SimulationTimetableImpl create(Timetable scheduledTimetable, SimulationSettings simulationSettings) {
        MacroSimulationArea simulationArea = simulationSettings.getSimulationArea();
        // The period combines the source timetable's own period with the start date, start time
        // and duration from the settings; its dates and timestamps drive both course creation and
        // the time-window conditions below.
        SimulationPeriod simulationPeriod = SimulationPeriod.create(scheduledTimetable.getTimetablePeriod(), simulationSettings);
        SimulationTimetableIndexModel indexModel = new SimulationTimetableIndexModel(scheduledTimetable.getTimetableIndex(), simulationPeriod, simulationArea);

        SimulationTimetableImpl timetable = new SimulationTimetableImpl(indexModel);

        // Prepare a trimmer that uses the given simulation area and window to trim paths
        LimitedTrainPathFactory.Builder builder = LimitedTrainPathFactory.builder();
        builder.addOriginOrDestination(MacroTrainPathEntry::isAtStationTrack, "Not a station track");
        builder.addOrigin(Predicates.or(MacroTrainPathEntry::isAtInterlocking, MacroTrainPathEntry::isOrigin), "Origin station with no interlocking");
        builder.addDestination(Predicates.or(MacroTrainPathEntry::isAtInterlocking, MacroTrainPathEntry::isDestination), "Destination station with no interlocking");
        // With no simulation area set, no area condition is added and entries anywhere pass this
        // check.
        if (simulationArea != null) {
            builder.add(entry -> simulationArea.containsControlPoint(entry.getControlPoint()), "Outside simulation area");
        }
        builder.addOrigin(Predicates.not(MacroTrainPathEntry::isDestination), "Destination");
        // Entries with an undefined departure time pass; otherwise the departure must be at or
        // before the final timestamp of the simulation period and not negative.
        builder.addOrigin(entry -> entry.isDepartureTimeUndefined() || entry.getDepartureTime().intValue() <= simulationPeriod.getFinalTimestamp(), t -> "Outside time window: " + t.getDepartureTime());
        builder.addOrigin(entry -> entry.isDepartureTimeUndefined() || entry.getDepartureTime().intValue() >= 0, t -> "Before first day: " + t.getDepartureTime());
        builder.addDestination(Predicates.not(MacroTrainPathEntry::isOrigin), "Origin");
        // The arrival must be strictly after the initial timestamp, so a course arriving exactly
        // at the start of the window fails this condition.
        builder.addDestination(entry -> entry.isArrivalTimeUndefined() || entry.getArrivalTime().intValue() > simulationPeriod.getInitialTimestamp(), t -> "Outside time window: " + t.getArrivalTime());
        LimitedTrainPathFactory limitedTrainPathFactory = builder.create();

        // Populate trains
        for (MacroTrain train : scheduledTimetable.getTrains()) {
            // Counts per source train and only advances for enabled courses, e.g. courses enabled,
            // disabled, enabled receive indices 0 and 1, while the disabled one gets none.
            int courseIndex = 0;
            for (MacroTrainCourse singleDayTrain : train.createCourses(simulationPeriod.getStartDate(), simulationPeriod.getEndDate(), simulationPeriod.getStartDate())) {
                MacroTrainPath trainPath = singleDayTrain.getTrainPath();

                List<MacroTrainPath> limitedTrainPaths = limitedTrainPathFactory.create(trainPath);

                // An empty result means the trimmed path kept nothing of this course inside the
                // area or time window.
                if (limitedTrainPaths.isEmpty()) {
                    logger.info("Train {} is excluded from the simulation: outside simulation area or simulation times.", train);
                    continue;
                }

                if (limitedTrainPaths.size() > 1) {
                    logger.warn("Multiple limited paths for train {}, only the first one will be simulated.", train);
                }

                if (limitedTrainPaths.size() > 0) {
                    MacroTrainPath limitedTrainPath = limitedTrainPaths.get(0);

                    // Only logged; the course is still added even when its trimmed path starts
                    // away from a station track.
                    if (!limitedTrainPath.getFirstEntry().isAtStationTrack()) {
                        logger.warn("Train {} departs from {} that is not a station track", train, limitedTrainPath.getDepartureStation());
                    }

                    MacroTrainCourse limitedTrain = singleDayTrain.withPath(limitedTrainPath);

                    // The disabled check uses the key of the trimmed course, and disabled courses
                    // are kept separately so getDisabledCourses can report them.
                    if (simulationSettings.isTrainDisabled(limitedTrain.getKey())) {
                        logger.info("Train {} is excluded from the simulation: disabled by simulation settings.", train);
                        timetable.addDisabledCourse(limitedTrain);
                    } else {
                        timetable.addCourse(limitedTrain.withCourseIndex(courseIndex++));
                    }
                }
            }
        }

        // Returning here avoids Ordering.min and max below, which throw on an empty iterable; a
        // timetable with only disabled courses therefore gets no connections, rules or
        // constraints.
        if (Iterables.isEmpty(timetable.getCourses())) {
            return timetable;
        }

        // Both bounds come from enabled courses only, so disabled courses never widen the date
        // range scanned below.
        LocalDate min = Ordering.natural().min(Iterables.transform(timetable.getCourses(), MacroTrainCourse::getScheduleDate));
        LocalDate max = Ordering.natural().max(Iterables.transform(timetable.getCourses(), MacroTrainCourse::getScheduleDate));

        // Populate connections
        for (MacroTrainsConnection connection : scheduledTimetable.getConnections()) {
            if (!connection.isValid()) {
                continue;
            }
            // Inclusive day-by-day scan, e.g. min Monday and max Wednesday gives three dates; the
            // factory method may still yield nothing, for example when a connected course is
            // absent.
            for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                if (connection.isScheduledOn(scheduledDate)) {
                    MacroTrainCoursesConnection.createForSimulationTimetable(timetable, scheduledDate, connection)
                            .ifPresent(timetable::addConnection);
                }
            }
        }

        // Populate dispatching rules
        for (MacroTrainsDispatchingRule dispatchingRule : scheduledTimetable.getDispatchingRules()) {
            // Invalid rules are skipped entirely, the same way as invalid connections above.
            if (!dispatchingRule.isValid()) {
                continue;
            }
            for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                if (dispatchingRule.isScheduledOn(scheduledDate)) {
                    MacroTrainCoursesDispatchingRule.createForSimulationTimetable(timetable, scheduledDate, dispatchingRule)
                            .ifPresent(timetable::addDispatchingRule);
                }
            }
        }

        // Populate timetable constraints
        for (MacroTrainsTimetableConstraint timetableConstraint : scheduledTimetable.getTimetableConstraints()) {
            // Invalid constraints are skipped, and valid ones are expanded per date with the same
            // inclusive scan.
            if (!timetableConstraint.isValid()) {
                continue;
            }
            for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                if (timetableConstraint.isScheduledOn(scheduledDate)) {
                    MacroTrainCoursesTimetableConstraint.createForSimulationTimetable(timetable, scheduledDate, timetableConstraint)
                            .ifPresent(timetable::addTimetableConstraint);
                }
            }
        }

        return timetable;
    }

}
