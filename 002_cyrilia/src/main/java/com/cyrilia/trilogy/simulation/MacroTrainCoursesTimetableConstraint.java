package com.cyrilia.trilogy.simulation;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

/**
 * An extension of a {@link MacroTrainsTimetableConstraint} specifying which {@link MacroTrainCourse courses}
 * are affected rather than generic {@link MacroTrain trains}.
 */
public class MacroTrainCoursesTimetableConstraint extends MacroTrainsTimetableConstraint {

    /**
     * Copies the limits, description and entries of the given constraint into an instance for the
     * given timetable.
     */
    public MacroTrainCoursesTimetableConstraint(SimulationTimetable timetable, MacroTrainsTimetableConstraint copyFrom) {
        super(timetable, copyFrom);
    }

    public MacroTrainCoursesTimetableConstraint(SimulationTimetable timetable, int transferTime, int minimumWaitingTime, Integer departureDelaySoftLimit, Integer departureDelayHardLimit, String description) {
        super(timetable, transferTime, minimumWaitingTime, departureDelaySoftLimit, departureDelayHardLimit, description);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getTrains() {
        // The cast happens when the list is iterated, so every entry must belong to a
        // MacroTrainCourse.
        return Iterables.transform(super.getTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public MacroTrainCoursesTimetableConstraint addEntry(MacroTrainPathEntry pathEntry,
                                                         MacroTrainsTimetableConstraintEvent event) {
        // Returns the subclass type so that chained calls keep it.
        super.addEntry(pathEntry, event);
        return this;
    }

    @Override
    public MacroTrainCoursesTimetableConstraint addEntry(MacroTrainPathEntry pathEntry,
                                                         MacroTrainsTimetableConstraintEvent event,
                                                         String guardExpression) {
        super.addEntry(pathEntry, event, guardExpression);
        return this;
    }

    /**
     * The same as {@link #createForNewTimetable(SimulationTimetable, Function)}, but assuming that the train numbers identifying the
     * path entries of the train courses affected by this timetable constraint are the same in the old and the new timetable,
     * i.e. the train number mapper is the <i>identity</i> function.
     */
    public Optional<MacroTrainCoursesTimetableConstraint> createForNewTimetable(SimulationTimetable timetable) {
        return createForNewTimetable(timetable, Functions.identity());
    }

    /**
     * Attempts to transform this {@link MacroTrainCoursesTimetableConstraint} into a version compatible with a new {@link SimulationTimetable}.
     *
     * <p>No new {@link MacroTrain} or {@link MacroTrainPathEntry} instances are created; instead, for each entry of this
     * timetable constraint the train with the mapped train number and the same discriminator is looked up in the new
     * {@link SimulationTimetable}, and its matching path entry is added with the original event and guard expression.
     * Entries without a match are skipped.</p>
     *
     * @param timetable The new {@link SimulationTimetable} this timetable constraint should be compatible with
     * @param trainNumbersMapper A mapper function to convert train numbers that consistently identify path entries
     *                           of the train courses affected by this timetable constraint
     *
     * @return An {@link Optional} containing a new {@link MacroTrainCoursesTimetableConstraint} instance referencing
     *         the target timetable, if the resulting constraint is valid. {@link Optional#empty()} otherwise.
     */
    public Optional<MacroTrainCoursesTimetableConstraint> createForNewTimetable(SimulationTimetable timetable,
                                                                                Function<String, String> trainNumbersMapper) {

        // Built as a copy of this constraint; each entry is then matched again in the target
        // timetable.
        MacroTrainCoursesTimetableConstraint newConstraint = new MacroTrainCoursesTimetableConstraint(timetable, this);

        for (MacroTrainsTimetableConstraintEntry originalTimetableConstraintEntry : getTimetableConstraintEntries()) {
            // The key is the mapped train number plus the original discriminator. An entry with no
            // matching train or path entry is dropped together with its event and guard
            // expression.
            timetable.getTrainByKey(
                    trainNumbersMapper.apply(originalTimetableConstraintEntry.getTrainNumber()),
                    originalTimetableConstraintEntry.getDiscriminator()
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalTimetableConstraintEntry.getTrainPathEntry())
            ).ifPresent(
                    e -> newConstraint.addEntry(e, originalTimetableConstraintEntry.getEvent(), originalTimetableConstraintEntry.getGuardExpression())
            );
        }

        // The constraint is returned only if it is still valid after entries were dropped.
        if (newConstraint.isValid()) {
            return Optional.of(newConstraint);
        }

        return Optional.empty();
    }

    /**
     * Creates a {@link MacroTrainCoursesTimetableConstraint} for the given {@link SimulationTimetable} from the given
     * {@link MacroTrainsTimetableConstraint}. For each entry of the original constraint, the course with the same train
     * number running on the scheduled date (shifted by the entry's day offset) is looked up, and its matching path entry
     * is added with the original event and guard expression.
     *
     * @param simulationTimetable The {@link SimulationTimetable} object.
     * @param scheduledDate The base date the courses are looked up for.
     * @param original The original {@link MacroTrainsTimetableConstraint} object.
     *
     * @return An {@link Optional} containing a new {@link MacroTrainCoursesTimetableConstraint} object if the
     * resulting constraint is valid, or an empty {@link Optional} otherwise.
     */
    public static Optional<MacroTrainCoursesTimetableConstraint> createForSimulationTimetable(SimulationTimetable simulationTimetable,
                                                                                              LocalDate scheduledDate,
                                                                                              MacroTrainsTimetableConstraint original) {
        // The transfer time, waiting time and delay limits come from the original constraint.
        MacroTrainCoursesTimetableConstraint newConstraint = new MacroTrainCoursesTimetableConstraint(simulationTimetable, original);

        for (MacroTrainsTimetableConstraintEntry originalTimetableConstraintEntry : original.getTimetableConstraintEntries()) {
            // The lookup date is scheduledDate plus the entry's day offset, so entries of a
            // constraint that spans midnight find the next day's course.
            simulationTimetable.getCourseByNumberAndDate(
                    originalTimetableConstraintEntry.getTrainNumber(),
                    scheduledDate.plusDays(original.getDayOffset(originalTimetableConstraintEntry.getTrainPathEntry()))
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalTimetableConstraintEntry.getTrainPathEntry())
            ).ifPresent(
                    e -> newConstraint.addEntry(e, originalTimetableConstraintEntry.getEvent(), originalTimetableConstraintEntry.getGuardExpression())
            );
        }

        // Entries whose course does not run on the shifted date are dropped, and this can make the
        // constraint invalid and the result empty.
        if (newConstraint.isValid()) {
            return Optional.of(newConstraint);
        }

        return Optional.empty();
    }
}
