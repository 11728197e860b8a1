/*
 * Binds a timetable constraint entry to an actual path entry. A guard expression is parsed into a
 * predicate and tested once against the path entry to decide whether the entry is in effect. The
 * entry also holds a cancelled flag and a departure-time lower bound, both set by cancel. It reads
 * arrival and departure times from the path entry and checks beforehand that each time exists. Its
 * transient fields are rebuilt in setOwner when they are null.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraintEvent;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * An entry of an actual train timetable constraint
 */
public class MacroActualTrainsTimetableConstraintEntry extends MacroTrainsTimetableConstraintEntry {
    /**
     * A null or empty guard expression gives a predicate that always holds.
     */
    private transient Predicate<MacroTrainActualPathEntry> guardPredicate;
    // Type checked version of the train path entry of the superclass
    private transient MacroTrainActualPathEntry actualPathEntry;
    /**
     * Stays null until the first isInEffect call; cancel forces it to false.
     */
    private transient Boolean inEffect; // lazily initialized

    public MacroActualTrainsTimetableConstraintEntry(Timetable timetable, MacroTrainActualPathEntry trainPathEntry, MacroTrainsTimetableConstraintEvent event, String guardExpression) {
        super(timetable, trainPathEntry, event, guardExpression);
        this.actualPathEntry = trainPathEntry;

        if (Strings.isNullOrEmpty(guardExpression)) {
            this.guardPredicate = Predicates.alwaysTrue();
        } else {
            this.guardPredicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(guardExpression);
        }
    }

    @Override
    public MacroTrainActualPathEntry getTrainPathEntry() {
        return actualPathEntry;
    }

    private transient boolean cancelled = false;
    /**
     * Starts at MIN_VALUE, so the first cancel sets the bound exactly to its argument through max.
     */
    private transient int expectedDepartureTimeLowerBound = Integer.MIN_VALUE;

    public boolean isInEffect() {
        if (inEffect == null) {
            // The guard is tested only once; later changes to the path entry do not change the
            // result unless cancel overrides it.
            inEffect = guardPredicate.test(actualPathEntry);
        }
        return inEffect;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(int currentTime) {
        cancelled = true;
        // Cancelling overrides the guard, so the entry is no longer in effect.
        inEffect = false;
        // Repeated cancels keep the largest time passed.
        expectedDepartureTimeLowerBound = Math.max(expectedDepartureTimeLowerBound, currentTime);
    }

    public int getExpectedDepartureTimeLowerBound() {
        return expectedDepartureTimeLowerBound;
    }

    public void onActualArrivalTimeAvailable(Consumer<Integer> c) {
        // If the train has already arrived, the consumer runs at once on the calling thread;
        // otherwise it is registered on the path entry.
        if (isActualArrivalTimeAvailable()) {
            c.accept(getActualArrivalTime());
        } else {
            getTrainPathEntry().addArrivalListener(c);
        }
    }

    public boolean isActualArrivalTimeAvailable() {
        return getTrainPathEntry().isArrived();
    }

    public int getActualArrivalTime() {
        // Throws IllegalStateException before the train has arrived.
        Preconditions.checkState(isActualArrivalTimeAvailable());
        return getTrainPathEntry().getActualArrivalTime();
    }

    public int getEstimatedArrivalTime() {
        // Estimated times are read only for arrival entries, and scheduled departures only for
        // departure entries.
        Preconditions.checkState(isArrival());
        return getTrainPathEntry().getEstimatedArrivalTime();
    }

    public int getScheduledDepartureTime() {
        Preconditions.checkState(isDeparture());
        return getTrainPathEntry().getDepartureTime();
    }

    @Override
    protected void setOwner(Timetable timetable) {
        super.setOwner(timetable);

        // Transient fields are null after Java deserialization, so they are restored here from the
        // parent's path entry and guard expression.
        if (actualPathEntry == null) {
            actualPathEntry = (MacroTrainActualPathEntry) super.getTrainPathEntry();
        }

        if (guardPredicate == null) {
            if (Strings.isNullOrEmpty(guardExpression)) {
                guardPredicate = Predicates.alwaysTrue();
            } else {
                guardPredicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(guardExpression);
            }
        }
    }
}
