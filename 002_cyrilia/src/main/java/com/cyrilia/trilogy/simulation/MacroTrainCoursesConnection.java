package com.cyrilia.trilogy.simulation;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnectionEntry;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

/**
 * An extension of a {@link MacroTrainsConnection} specifying which {@link MacroTrainCourse courses}
 * are affected rather than generic {@link MacroTrain trains}.
 */
public class MacroTrainCoursesConnection extends MacroTrainsConnection {

    /**
     * Copies the settings and entries of the given connection; the caller supplies the timetable
     * the copy will belong to.
     */
    public MacroTrainCoursesConnection(SimulationTimetable timetable, MacroTrainsConnection copyFrom) {
        super(timetable, copyFrom);
    }

    public MacroTrainCoursesConnection(SimulationTimetable timetable, OperationControlPoint location, Integer minConnectionTime, String description) {
        super(timetable, location, minConnectionTime, description);
    }

    @Override
    public MacroTrainCoursesConnection addEntry(MacroTrainPathEntry entry) {
        // Returns this instance rather than the superclass type, so chained calls keep the
        // course-specific type.
        super.addEntry(entry);
        return this;
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getTrains() {
        // The cast holds only while every entry added belongs to a MacroTrainCourse; a plain
        // MacroTrain entry fails with ClassCastException when iterated, not when added.
        return Iterables.transform(super.getTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getStartingTrains() {
        return Iterables.transform(super.getStartingTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getEndingTrains() {
        return Iterables.transform(super.getEndingTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public Iterable<MacroTrainCourse> getPassingTrains() {
        return Iterables.transform(super.getPassingTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getInboundTrains() {
        return Iterables.transform(super.getInboundTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getOutboundTrains() {
        return Iterables.transform(super.getOutboundTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public MacroTrainCoursesConnection withMinConnectionTime(int minConnectionTime) {
        // A negative minimum connection time is clamped to zero, so -5 becomes 0.
        if (minConnectionTime < 0) {
            minConnectionTime = 0;
        }

        // Builds a fresh instance instead of changing this one, so the receiver keeps its minimum
        // connection time.
        MacroTrainCoursesConnection newConnection = new MacroTrainCoursesConnection(
                (SimulationTimetable) getTimetable(),
                controlPoint,
                minConnectionTime,
                description
        );

        // Path entries are shared with the new connection, not copied.
        for (MacroTrainPathEntry pathEntry : getPathEntries()) {
            newConnection.addEntry(pathEntry);
        }

        return newConnection;
    }

    /**
     * The same as {@link #createForNewTimetable(SimulationTimetable, Function)}, but assuming that the train numbers identifying the
     * path entries of the train courses affected by this connection are the same in the old and the new timetable,
     * i.e. the train number mapper is the <i>identity</i> function.
     */
    public Optional<MacroTrainCoursesConnection> createForNewTimetable(SimulationTimetable timetable) {
        return createForNewTimetable(timetable, Functions.identity());
    }

    /**
     * Attempts to transform this {@link MacroTrainCoursesConnection} into a version compatible with a new {@link SimulationTimetable}.
     *
     * <p>No new {@link MacroTrain} or {@link MacroTrainPathEntry} instances are created; instead, for each entry of this
     * connection the train with the mapped train number and the same discriminator is looked up in the new
     * {@link SimulationTimetable}, and its matching path entry is added. Entries without a match are skipped.</p>
     *
     * @param timetable The new {@link SimulationTimetable} this connection should be compatible with
     * @param trainNumbersMapper A mapper function to convert train numbers that consistently identify path entries
     *                           of the train courses affected by this connection
     *
     * @return An {@link Optional} containing a new {@link MacroTrainCoursesConnection} instance referencing
     *         the target timetable, if the resulting connection is valid. {@link Optional#empty()} otherwise.
     */
    public Optional<MacroTrainCoursesConnection> createForNewTimetable(SimulationTimetable timetable,
                                                                       Function<String, String> trainNumbersMapper) {

        // Starts from a copy of this connection's settings; the entries copied from this
        // connection refer to the old timetable and are matched again below.
        MacroTrainCoursesConnection newConnection = new MacroTrainCoursesConnection(timetable, this);

        for (MacroTrainsConnectionEntry originalConnectionEntry : getConnectionEntries()) {
            // The lookup key is the mapped train number plus the unchanged discriminator. If the
            // train or its matching path entry is missing, the entry is dropped silently.
            timetable.getTrainByKey(
                    trainNumbersMapper.apply(originalConnectionEntry.getTrainNumber()),
                    originalConnectionEntry.getDiscriminator()
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalConnectionEntry.getTrainPathEntry())
            ).ifPresent(newConnection::addEntry);
        }

        // Dropped entries can leave the connection invalid, and then nothing is returned rather
        // than a partial connection.
        if (newConnection.isValid()) {
            return Optional.of(newConnection);
        }

        return Optional.empty();
    }

    /**
     * Creates a {@link MacroTrainCoursesConnection} for the given {@link SimulationTimetable} from the given
     * {@link MacroTrainsConnection}. For each entry of the original connection, the course with the same train number
     * running on the scheduled date (shifted by the entry's day offset) is looked up, and its matching path entry is added.
     *
     * @param simulationTimetable The {@link SimulationTimetable} instance
     * @param scheduledDate       The base date the courses are looked up for
     * @param original            The {@link MacroTrainsConnection} instance that contains the original connection details
     *
     * @return An {@link Optional} containing a {@link MacroTrainCoursesConnection} object, or an empty {@link Optional}
     *         if the resulting connection is not valid
     */
    public static Optional<MacroTrainCoursesConnection> createForSimulationTimetable(SimulationTimetable simulationTimetable,
                                                                                     LocalDate scheduledDate,
                                                                                     MacroTrainsConnection original) {
        // Date lookup is used here rather than the discriminator key, because the original refers
        // to generic trains, not dated courses.
        MacroTrainCoursesConnection newConnection = new MacroTrainCoursesConnection(simulationTimetable, original);

        for (MacroTrainsConnectionEntry originalConnectionEntry : original.getConnectionEntries()) {
            // The date is the scheduled date plus the entry's day offset, so an offset of 1 with
            // 2024 base date D looks up the course on D+1.
            simulationTimetable.getCourseByNumberAndDate(
                    originalConnectionEntry.getTrainNumber(),
                    scheduledDate.plusDays(original.getDayOffset(originalConnectionEntry.getTrainPathEntry()))
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalConnectionEntry.getTrainPathEntry())
            ).ifPresent(newConnection::addEntry);
        }

        // An invalid result, for example after too many entries found no course, gives an empty
        // Optional.
        if (newConnection.isValid()) {
            return Optional.of(newConnection);
        }

        return Optional.empty();
    }
}
