package com.cyrilia.trilogy.simulation;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;

import java.time.LocalDate;
import java.util.Optional;
import java.util.function.Function;

/**
 * An extension of a {@link MacroTrainsDispatchingRule} specifying which {@link MacroTrainCourse courses}
 * are affected rather than generic {@link MacroTrain trains}.
 */
public class MacroTrainCoursesDispatchingRule extends MacroTrainsDispatchingRule {

    public MacroTrainCoursesDispatchingRule(SimulationTimetable timetable, String description) {
        super(timetable, description);
    }

    /**
     * Copies the description and entries of the given rule into an instance that belongs to the
     * given timetable.
     */
    public MacroTrainCoursesDispatchingRule(SimulationTimetable timetable, MacroTrainsDispatchingRule copyFrom) {
        super(timetable, copyFrom);
    }

    @Override
    public Iterable<? extends MacroTrainCourse> getTrains() {
        // Each element is cast when iterated, so a non-course train added as an entry fails only
        // when the list is read.
        return Iterables.transform(super.getTrains(), MacroTrainCourse.class::cast);
    }

    @Override
    public MacroTrainCoursesDispatchingRule addEntry(MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEvent event) {
        // Narrows the return type so that chained calls keep the course-specific rule.
        super.addEntry(pathEntry, event);
        return this;
    }

    @Override
    public MacroTrainCoursesDispatchingRule addEntry(MacroTrainPathEntry pathEntry,
                                                     MacroTrainsDispatchingRuleEvent event,
                                                     String guardExpression) {
        super.addEntry(pathEntry, event, guardExpression);
        return this;
    }

    /**
     * The same as {@link #createForNewTimetable(SimulationTimetable, Function)}, but assuming that the train numbers identifying the
     * path entries of the train courses affected by this dispatching rule are the same in the old and the new timetable,
     * i.e. the train number mapper is the <i>identity</i> function.
     */
    public Optional<MacroTrainCoursesDispatchingRule> createForNewTimetable(SimulationTimetable timetable) {
        return createForNewTimetable(timetable, Functions.identity());
    }

    /**
     * Attempts to transform this {@link MacroTrainCoursesDispatchingRule} into a version compatible with a new {@link SimulationTimetable}.
     *
     * <p>No new {@link MacroTrain} or {@link MacroTrainPathEntry} instances are created; instead, for each entry of this
     * dispatching rule the train with the mapped train number and the same discriminator is looked up in the new
     * {@link SimulationTimetable}, and its matching path entry is added with the original event and guard expression.
     * Entries without a match are skipped.</p>
     *
     * @param timetable The new {@link SimulationTimetable} this dispatching rule should be compatible with
     * @param trainNumbersMapper A mapper function to convert train numbers that consistently identify path entries
     *                           of the train courses affected by this dispatching rule
     *
     * @return An {@link Optional} containing a new {@link MacroTrainCoursesDispatchingRule} instance referencing
     *         the target timetable, if the resulting rule is valid. {@link Optional#empty()} otherwise.
     */
    public Optional<MacroTrainCoursesDispatchingRule> createForNewTimetable(SimulationTimetable timetable,
                                                                            Function<String, String> trainNumbersMapper) {

        // The copy is built from this rule; its entries are then matched against the new timetable
        // below.
        MacroTrainCoursesDispatchingRule newRule = new MacroTrainCoursesDispatchingRule(timetable, this);

        for (MacroTrainsDispatchingRuleEntry originalDispatchingRuleEntry : getDispatchingRuleEntries()) {
            // The train is found by the mapped number and the original discriminator. Entries
            // without a train or a matching path entry are skipped, and their event and guard
            // expression are dropped with them.
            timetable.getTrainByKey(
                    trainNumbersMapper.apply(originalDispatchingRuleEntry.getTrainNumber()),
                    originalDispatchingRuleEntry.getDiscriminator()
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalDispatchingRuleEntry.getTrainPathEntry())
            ).ifPresent(
                    e -> newRule.addEntry(e, originalDispatchingRuleEntry.getEvent(), originalDispatchingRuleEntry.getGuardExpression())
            );
        }

        // The rule is returned only if enough entries survived for it to be valid.
        if (newRule.isValid()) {
            return Optional.of(newRule);
        }

        return Optional.empty();
    }

    /**
     * Creates a {@link MacroTrainCoursesDispatchingRule} for the given {@link SimulationTimetable} from the given
     * {@link MacroTrainsDispatchingRule}. For each entry of the original rule, the course with the same train number
     * running on the scheduled date (shifted by the entry's day offset) is looked up, and its matching path entry is
     * added with the original event and guard expression.
     *
     * @param simulationTimetable  The {@link SimulationTimetable} object.
     * @param scheduledDate The base date the courses are looked up for.
     * @param original The original {@link MacroTrainsDispatchingRule} object.
     *
     * @return An {@link Optional} containing a new {@link MacroTrainCoursesDispatchingRule} object if the
     * resulting rule is valid, or an empty {@link Optional} otherwise.
     */
    public static Optional<MacroTrainCoursesDispatchingRule> createForSimulationTimetable(SimulationTimetable simulationTimetable,
                                                                                          LocalDate scheduledDate,
                                                                                          MacroTrainsDispatchingRule original) {
        // Courses are looked up by number and date, because the original rule names generic trains
        // that have no date.
        MacroTrainCoursesDispatchingRule newRule = new MacroTrainCoursesDispatchingRule(simulationTimetable, original);

        for (MacroTrainsDispatchingRuleEntry originalDispatchingRuleEntry : original.getDispatchingRuleEntries()) {
            // Each entry's day offset shifts the base date; an offset of 0 uses scheduledDate
            // itself.
            simulationTimetable.getCourseByNumberAndDate(
                    originalDispatchingRuleEntry.getTrainNumber(),
                    scheduledDate.plusDays(original.getDayOffset(originalDispatchingRuleEntry.getTrainPathEntry()))
            ).flatMap(
                    t -> t.getTrainPath().tryGetMatchingEntry(originalDispatchingRuleEntry.getTrainPathEntry())
            ).ifPresent(
                    e -> newRule.addEntry(e, originalDispatchingRuleEntry.getEvent(), originalDispatchingRuleEntry.getGuardExpression())
            );
        }

        // If unmatched entries leave the rule invalid, an empty Optional is returned.
        if (newRule.isValid()) {
            return Optional.of(newRule);
        }

        return Optional.empty();
    }
}
