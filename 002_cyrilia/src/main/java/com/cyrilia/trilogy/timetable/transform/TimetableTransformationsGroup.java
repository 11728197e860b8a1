/*
 * Merges several composable transformations into one, so that a single pass over a timetable
 * applies all of them. For trains, performances, paths and path entries, the members used are
 * those whose train check accepts the train, recomputed on each call by applicable. For path
 * entries, each member's own entry check must also pass. Connections, dispatching rules and
 * timetable constraints skip the train check and test each member directly. In every case the
 * results are chained, each chosen member receiving the previous one's output. Instances come only
 * from the builder, which hands over an unmodifiable copy of its list.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Several composable transformations applied in one pass over the timetable. With applyAll every
 * matching transformation is applied to an element, in order; otherwise only the first matching
 * one is.
 */
public class TimetableTransformationsGroup extends AbstractTimetableTransformation {

    /**
     * The order decides which member counts as first in first-only mode, and the order in which
     * the results are chained.
     */
    private final List<ComposableTimetableTransformation> transformations;
    /**
     * When false, each element gets at most one member, the first one whose check accepts it.
     */
    private final boolean applyAll;

    private TimetableTransformationsGroup(List<ComposableTimetableTransformation> transformations, boolean applyAll) {
        this.transformations = transformations;
        this.applyAll = applyAll;
    }

    public static TimetableTransformationsGroupBuilder builder() {
        return new TimetableTransformationsGroupBuilder();
    }

    /**
     * The transformations whose train match accepts the train: all of them, or the first only.
     */
    private List<ComposableTimetableTransformation> applicable(MacroTrain train, Timetable originalTimetable) {
        // Example: if the members' train checks give [no, yes, yes] and applyAll is false, the
        // result holds only the second member; with applyAll it holds the second and the third.
        List<ComposableTimetableTransformation> result = new ArrayList<>();
        for (ComposableTimetableTransformation t : transformations) {
            if (t.matches(train, originalTimetable)) {
                result.add(t);
                if (!applyAll) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // The group accepts a train when any member does, whatever applyAll says; which members
        // then act is settled in doTransform.
        return transformations.stream().anyMatch(t -> t.matches(train, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        // Any member's entry check is enough here. doTransform additionally requires that same
        // member to accept the entry's train.
        return transformations.stream().anyMatch(t -> t.matches(entry, originalTimetable));
    }

    @Override
    protected MacroTrain doTransform(MacroTrain train, Timetable originalTimetable) {
        MacroTrain result = train;
        for (ComposableTimetableTransformation t : applicable(train, originalTimetable)) {
            // The members are chosen once from the incoming train, before any of them runs. One
            // member's changes therefore never affect which later members run.
            result = t.doTransform(result, originalTimetable);
        }
        return result;
    }

    @Override
    protected Performances doTransform(Performances performances, MacroTrain originalTrain, Timetable originalTimetable) {
        Performances result = performances;
        // Members are chosen by originalTrain, the train these performances are passed in with,
        // not by the performances themselves.
        for (ComposableTimetableTransformation t : applicable(originalTrain, originalTimetable)) {
            result = t.doTransform(result, originalTrain, originalTimetable);
        }
        return result;
    }

    @Override
    protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrain originalTrain, Timetable originalTimetable) {
        MacroTrainPath result = path;
        for (ComposableTimetableTransformation t : applicable(originalTrain, originalTimetable)) {
            result = t.doTransform(result, originalTrain, originalTimetable);
        }
        return result;
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        MacroTrainPathEntry result = entry;
        for (ComposableTimetableTransformation t : applicable(originalTrain, originalTimetable)) {
            // In first-only mode only the first train-matching member is tried. If its entry check
            // rejects the entry, the entry stays unchanged even when a later member would accept
            // both the train and the entry.
            if (t.matches(entry, originalTimetable)) {
                result = t.doTransform(result, originalTrain, originalTimetable);
            }
        }
        return result;
    }

    @Override
    protected boolean matches(MacroTrainsConnection connection, Timetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(connection, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainsDispatchingRule dispatchingRule, Timetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(dispatchingRule, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainsTimetableConstraint timetableConstraint, Timetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(timetableConstraint, originalTimetable));
    }

    @Override
    protected MacroTrainsConnection doTransform(MacroTrainsConnection connection, Timetable originalTimetable) {
        MacroTrainsConnection result = connection;
        for (ComposableTimetableTransformation t : transformations) {
            // These elements are matched member by member without any train check. The same
            // pattern repeats for dispatching rules and timetable constraints below.
            if (t.matches(connection, originalTimetable)) {
                result = t.doTransform(result, originalTimetable);
                if (!applyAll) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected MacroTrainsDispatchingRule doTransform(MacroTrainsDispatchingRule dispatchingRule, Timetable originalTimetable) {
        MacroTrainsDispatchingRule result = dispatchingRule;
        for (ComposableTimetableTransformation t : transformations) {
            if (t.matches(dispatchingRule, originalTimetable)) {
                result = t.doTransform(result, originalTimetable);
                if (!applyAll) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected MacroTrainsTimetableConstraint doTransform(MacroTrainsTimetableConstraint timetableConstraint, Timetable originalTimetable) {
        MacroTrainsTimetableConstraint result = timetableConstraint;
        for (ComposableTimetableTransformation t : transformations) {
            if (t.matches(timetableConstraint, originalTimetable)) {
                result = t.doTransform(result, originalTimetable);
                if (!applyAll) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return transformations.stream().map(Object::toString)
                .collect(Collectors.joining(", ", applyAll ? "Group (all): [" : "Group (first): [", "]"));
    }

    @Override
    public int hashCode() {
        // Equality covers the mode and the ordered list, so the same members in another order make
        // a different group.
        return Objects.hash(transformations, applyAll);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TimetableTransformationsGroup other = (TimetableTransformationsGroup) obj;
        return applyAll == other.applyAll && Objects.equals(transformations, other.transformations);
    }

    public static class TimetableTransformationsGroupBuilder {

        private final List<ComposableTimetableTransformation> transformations = new ArrayList<>();
        private boolean applyAll;

        /**
         * The builder has no way to switch back to first-only mode once this is called.
         */
        public TimetableTransformationsGroupBuilder applyAll() {
            this.applyAll = true;
            return this;
        }

        public TimetableTransformationsGroupBuilder withTransformation(ComposableTimetableTransformation transformation) {
            transformations.add(transformation);
            return this;
        }

        public TimetableTransformationsGroup build() {
            // Copying before wrapping keeps the group's list fixed even if the builder gets more
            // transformations afterwards, so one builder can build several groups.
            return new TimetableTransformationsGroup(Collections.unmodifiableList(new ArrayList<>(transformations)), applyAll);
        }

    }

}
