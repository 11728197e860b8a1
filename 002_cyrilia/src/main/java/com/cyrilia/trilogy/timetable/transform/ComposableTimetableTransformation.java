/*
 * Declares the hooks a composable timetable transformation must supply. For trains, path entries,
 * connections, dispatching rules and timetable constraints, there is a matches test and a
 * doTransform that returns the changed object, plus a doTransform for a train's performances.
 * Every hook receives the timetable as context. The class implements TimetableTransformation but
 * adds no method bodies of its own.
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

/**
 * Abstract implementation of a TimetableTransformation. Its intended use is
 * with objects that implement composable function primitives that can be
 * combined to form bigger transforms. This is the base type of a composable
 * timetable transformation.
 *
 */
public abstract class ComposableTimetableTransformation implements TimetableTransformation {

    protected abstract MacroTrain doTransform(MacroTrain macroTrain, Timetable t);

    /**
     * The path and path-entry variants also receive the owning train, so a change can depend on
     * train-level data.
     */
    protected abstract MacroTrainPath doTransform(MacroTrainPath macroTrainPath, MacroTrain macroTrain, Timetable t);

    protected abstract MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain parentTrain, Timetable t);

    /**
     * Performances are transformed per train, with the timetable passed alongside.
     */
    protected abstract Performances doTransform(Performances performances, MacroTrain t, Timetable timetable);

    protected abstract boolean matches(MacroTrain macroTrain, Timetable t);

    protected abstract boolean matches(MacroTrainPathEntry entry, Timetable t);

    /**
     * The connection, dispatching rule and constraint hooks take only the timetable, with no
     * owning train.
     */
    protected abstract MacroTrainsConnection doTransform(MacroTrainsConnection connection, Timetable t);

    protected abstract MacroTrainsDispatchingRule doTransform(MacroTrainsDispatchingRule dispatchingRule, Timetable t);

    protected abstract MacroTrainsTimetableConstraint doTransform(MacroTrainsTimetableConstraint constraint, Timetable t);

    protected abstract boolean matches(MacroTrainsConnection connection, Timetable t);

    protected abstract boolean matches(MacroTrainsDispatchingRule dispatchingRule, Timetable t);

    protected abstract boolean matches(MacroTrainsTimetableConstraint constraint, Timetable t);

}
