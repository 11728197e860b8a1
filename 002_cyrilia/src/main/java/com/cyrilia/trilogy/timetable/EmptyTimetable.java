/*
 * Stands in for a timetable with no data: every collection query answers with an empty immutable
 * set, filtering returns this same object, and both conversions hand back a new mutable timetable.
 * The period and index are built once during class initialization and shared by all callers.
 */
package com.cyrilia.trilogy.timetable;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Empty timetable.
 * This class doesn't hold any macrotrains or any other elements. Its period
 * spans one year starting from the date the class is loaded, and its index is
 * empty. It can be used as an indication of missing timetable.
 *
 * @see Timetable
 */
public class EmptyTimetable implements Timetable {

    /**
     * INSTANCE is created before the period and index fields, which is harmless because the
     * getters read those static fields only when called.
     */
    public static final EmptyTimetable INSTANCE = new EmptyTimetable();
    /**
     * The span runs from the current date when the class initializes to one year after it, and it
     * stays fixed for the life of the class.
     */
    private static final TimetablePeriod TIMETABLE_PERIOD = new TimetablePeriod(
            LocalDate.now(), LocalDate.now().plusYears(1));
    /**
     * The index is built on the shared period, so both report the same span.
     */
    private static final TimetableIndex TIMETABLE_INDEX = new TimetableIndexModel(TIMETABLE_PERIOD);

    @Override
    public TimetableIndex getTimetableIndex() {
        return TIMETABLE_INDEX;
    }

    @Override
    public Iterable<MacroTrain> getTrains() {
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainsConnection> getConnections() {
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
        return Collections.emptySet();
    }

    @Override
    public TimetablePeriod getTimetablePeriod() {
        return TIMETABLE_PERIOD;
    }

    @Override
    public Set<MacroTrainsConnection> getConnectionsByTrain(MacroTrain train) {
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRulesByTrain(MacroTrain train) {
        return Collections.emptySet();
    }

    @Override
    public Timetable filterTrains(Predicate<MacroTrain> p) {
        // With no trains there is nothing to drop, so the predicate is never evaluated.
        return this;
    }

    @Override
    public MutableTimetable toMutable() {
        // A fresh default mutable timetable is built on each call, and this object's index is not
        // passed to it.
        return new TimetableImpl.MutableTimetableImpl();
    }

    @Override
    public MutableTimetable toEmptyMutable() {
        // With nothing to strip, this gives the same result as toMutable.
        return new TimetableImpl.MutableTimetableImpl();
    }
}
