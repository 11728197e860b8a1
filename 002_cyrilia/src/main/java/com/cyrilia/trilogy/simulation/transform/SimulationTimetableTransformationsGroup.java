/*
 * Combines composable transformations into one. For a course and its performances, path and
 * entries, the members to use are chosen from the course match: either every accepting member or
 * only the first one. The chosen members are applied in list order, each to the previous member's
 * result. Entries are also filtered by each chosen member's entry match. Connections, dispatching
 * rules and timetable constraints are matched member by member, without regard to any course. Each
 * matches override reports whether at least one member accepts.
 */
package com.cyrilia.trilogy.simulation.transform;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.SimulationTimetable;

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
public class SimulationTimetableTransformationsGroup extends AbstractSimulationTimetableTransformation {

    /**
     * Order matters: in either mode an earlier member is preferred, and later members see earlier
     * results. The list is unmodifiable when made by the builder.
     */
    private final List<ComposableSimulationTimetableTransformation> transformations;
    private final boolean applyAll;

    private SimulationTimetableTransformationsGroup(List<ComposableSimulationTimetableTransformation> transformations, boolean applyAll) {
        this.transformations = transformations;
        this.applyAll = applyAll;
    }

    public static SimulationTimetableTransformationsGroupBuilder builder() {
        return new SimulationTimetableTransformationsGroupBuilder();
    }

    /**
     * The transformations whose course match accepts the course: all of them, or the first only.
     */
    private List<ComposableSimulationTimetableTransformation> applicable(MacroTrainCourse course, SimulationTimetable originalTimetable) {
        List<ComposableSimulationTimetableTransformation> result = new ArrayList<>();
        for (ComposableSimulationTimetableTransformation t : transformations) {
            // Membership depends only on the course match, so a member whose entry match would
            // accept is still skipped here if its course match does not.
            if (t.matches(course, originalTimetable)) {
                result.add(t);
                // In first-only mode, when members A and B both accept the course, the result is
                // [A].
                if (!applyAll) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected boolean matches(MacroTrainCourse course, SimulationTimetable originalTimetable) {
        // True when any member accepts the course, even though first-only mode will later apply
        // just one of them.
        return transformations.stream().anyMatch(t -> t.matches(course, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, SimulationTimetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(entry, originalTimetable));
    }

    @Override
    protected MacroTrainCourse doTransform(MacroTrainCourse course, SimulationTimetable originalTimetable) {
        MacroTrainCourse result = course;
        // Each chosen member receives the previous member's output, so with A then B the result is
        // B applied to A's course.
        for (ComposableSimulationTimetableTransformation t : applicable(course, originalTimetable)) {
            result = t.doTransform(result, originalTimetable);
        }
        return result;
    }

    @Override
    protected Performances doTransform(Performances performances, MacroTrainCourse originalCourse, SimulationTimetable originalTimetable) {
        Performances result = performances;
        // Members are chosen by the original course, so a change made to the course does not alter
        // which members transform its performances. The same holds for paths and entries below.
        for (ComposableSimulationTimetableTransformation t : applicable(originalCourse, originalTimetable)) {
            result = t.doTransform(result, originalCourse, originalTimetable);
        }
        return result;
    }

    @Override
    protected MacroTrainPath doTransform(MacroTrainPath path, MacroTrainCourse originalCourse, SimulationTimetable originalTimetable) {
        MacroTrainPath result = path;
        for (ComposableSimulationTimetableTransformation t : applicable(originalCourse, originalTimetable)) {
            result = t.doTransform(result, originalCourse, originalTimetable);
        }
        return result;
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrainCourse originalCourse, SimulationTimetable originalTimetable) {
        MacroTrainPathEntry result = entry;
        for (ComposableSimulationTimetableTransformation t : applicable(originalCourse, originalTimetable)) {
            // Within the course-selected members the entry match filters once more. In first-only
            // mode where the course matches A and B, only A is tried; if A rejects the entry, the
            // entry stays unchanged even though B would accept it.
            if (t.matches(entry, originalTimetable)) {
                result = t.doTransform(result, originalCourse, originalTimetable);
            }
        }
        return result;
    }

    @Override
    protected boolean matches(MacroTrainCoursesConnection connection, SimulationTimetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(connection, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainCoursesDispatchingRule dispatchingRule, SimulationTimetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(dispatchingRule, originalTimetable));
    }

    @Override
    protected boolean matches(MacroTrainCoursesTimetableConstraint timetableConstraint, SimulationTimetable originalTimetable) {
        return transformations.stream().anyMatch(t -> t.matches(timetableConstraint, originalTimetable));
    }

    @Override
    protected MacroTrainCoursesConnection doTransform(MacroTrainCoursesConnection connection, SimulationTimetable originalTimetable) {
        MacroTrainCoursesConnection result = connection;
        for (ComposableSimulationTimetableTransformation t : transformations) {
            // Connections are chosen by their own match. In first-only mode the loop stops after
            // the first accepting member; with applyAll every accepting member applies in order.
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
    protected MacroTrainCoursesDispatchingRule doTransform(MacroTrainCoursesDispatchingRule dispatchingRule, SimulationTimetable originalTimetable) {
        MacroTrainCoursesDispatchingRule result = dispatchingRule;
        for (ComposableSimulationTimetableTransformation t : transformations) {
            // Same first-or-all rule as for connections, applied to dispatching rules.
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
    protected MacroTrainCoursesTimetableConstraint doTransform(MacroTrainCoursesTimetableConstraint timetableConstraint, SimulationTimetable originalTimetable) {
        MacroTrainCoursesTimetableConstraint result = timetableConstraint;
        for (ComposableSimulationTimetableTransformation t : transformations) {
            // Same first-or-all rule as for connections, applied to timetable constraints.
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
        // Lists the members in order behind a mode prefix, e.g. "Group (first): [A, B]".
        return transformations.stream().map(Object::toString)
                .collect(Collectors.joining(", ", applyAll ? "Group (all): [" : "Group (first): [", "]"));
    }

    @Override
    public int hashCode() {
        // The list hash depends on order, so the same members in another order form a different
        // group.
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
        final SimulationTimetableTransformationsGroup other = (SimulationTimetableTransformationsGroup) obj;
        return applyAll == other.applyAll && Objects.equals(transformations, other.transformations);
    }

    public static class SimulationTimetableTransformationsGroupBuilder {

        private final List<ComposableSimulationTimetableTransformation> transformations = new ArrayList<>();
        /**
         * False unless applyAll is called, so a group applies only the first match by default.
         */
        private boolean applyAll;

        public SimulationTimetableTransformationsGroupBuilder applyAll() {
            this.applyAll = true;
            return this;
        }

        public SimulationTimetableTransformationsGroupBuilder withTransformation(ComposableSimulationTimetableTransformation transformation) {
            // Members are kept in the order added, which sets their priority and the order in
            // which they are chained.
            transformations.add(transformation);
            return this;
        }

        public SimulationTimetableTransformationsGroup build() {
            // The copy keeps later builder calls from changing a group already built, and the
            // wrapper keeps the group's list read-only.
            return new SimulationTimetableTransformationsGroup(Collections.unmodifiableList(new ArrayList<>(transformations)), applyAll);
        }

    }

}
