/*
 * Declares a transformation split into per-element hooks. Each hook takes one part of a timetable
 * (a course, its path, a path entry, performances, a connection, a dispatching rule or a timetable
 * constraint) and returns its replacement. Several parts also have a matches predicate that
 * decides whether the part is selected. Every hook also receives the original timetable as
 * read-only context, and the path, entry and performances hooks also receive the train they belong
 * to. This class does not implement the interface's own transform method, so subclasses must
 * supply it.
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

public abstract class ComposableSimulationTimetableTransformation implements SimulationTimetableTransformation {

    /**
     * Hooks that take an originalTrain let a subclass consult the unmodified course while it
     * rebuilds that course's parts.
     */
    protected abstract MacroTrainCourse doTransform(MacroTrainCourse train, SimulationTimetable originalTimetable);

    protected abstract MacroTrainPath doTransform(MacroTrainPath trainPath,
            MacroTrainCourse originalTrain, SimulationTimetable originalTimetable);

    protected abstract MacroTrainPathEntry doTransform(MacroTrainPathEntry trainPathEntry,
            MacroTrainCourse originalTrain, SimulationTimetable originalTimetable);

    protected abstract Performances doTransform(Performances performances, MacroTrainCourse originalTrain,
            SimulationTimetable originalTimetable);

    protected abstract boolean matches(MacroTrainCourse train, SimulationTimetable originalTimetable);

    protected abstract boolean matches(MacroTrainPathEntry trainPathEntry, SimulationTimetable originalTimetable);

    /**
     * The three cross-train kinds of element (connections, dispatching rules and constraints) have
     * their own hooks and predicates. Their hooks receive only the original timetable, with no
     * single train.
     */
    protected abstract MacroTrainCoursesConnection doTransform(MacroTrainCoursesConnection connection,
            SimulationTimetable originalTimetable);

    protected abstract MacroTrainCoursesDispatchingRule doTransform(MacroTrainCoursesDispatchingRule rule,
            SimulationTimetable originalTimetable);

    protected abstract MacroTrainCoursesTimetableConstraint doTransform(MacroTrainCoursesTimetableConstraint constraint,
            SimulationTimetable originalTimetable);

    protected abstract boolean matches(MacroTrainCoursesConnection connection, SimulationTimetable originalTimetable);

    protected abstract boolean matches(MacroTrainCoursesDispatchingRule dispatchingRule, SimulationTimetable originalTimetable);

    protected abstract boolean matches(MacroTrainCoursesTimetableConstraint constraint, SimulationTimetable originalTimetable);
}
