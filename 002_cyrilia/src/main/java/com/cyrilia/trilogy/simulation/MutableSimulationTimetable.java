package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.timetable.MutableTimetable;

/**
 * A {@link MutableSimulationTimetable} object allows for modification
 * of a macroscopic simulation timetable.
 */
public interface MutableSimulationTimetable extends MutableTimetable, SimulationTimetable {

    /**
     * Adds a train course to the simulation timetable.
     *
     * @param course The train course to add.
     */
    void addCourse(MacroTrainCourse course);

    /**
     * @throws UnsupportedOperationException Always.
     */
    @Override
    default void addTrainTemplate(MacroTrainTemplate trainTemplate) {
        // Simulation timetables hold dated courses only, so templates are rejected instead of
        // being ignored.
        throw new UnsupportedOperationException("Train templates not supported in Simulation Timetables");
    }

    /**
     * Adds a train course connection.
     *
     * @param connection a MacroTrainCoursesConnection representing the connection between two or more train courses.
     */
    void addConnection(MacroTrainCoursesConnection connection);

    /**
     * Adds a macro train courses dispatching rule.
     *
     * @param dispatchingRule The macro train courses dispatching rule to be added.
     */
    void addDispatchingRule(MacroTrainCoursesDispatchingRule dispatchingRule);

    /**
     * Adds a timetable constraint to the simulation timetable.
     *
     * @param timetableConstraint The timetable constraint to be added.
     */
    void addTimetableConstraint(MacroTrainCoursesTimetableConstraint timetableConstraint);

    /**
     * Removes a train course from the simulation timetable.
     *
     * @param train The train course to be removed.
     */
    void removeCourse(MacroTrainCourse train);

    /**
     * Removes a connection between macro train courses.
     *
     * @param connection The connection to be removed.
     */
    void removeConnection(MacroTrainCoursesConnection connection);

    /**
     * Removes a dispatching rule from the simulation timetable.
     *
     * @param dispatchingRule The dispatching rule to be removed, represented by a {@link MacroTrainCoursesDispatchingRule object}.
     */
    void removeDispatchingRule(MacroTrainCoursesDispatchingRule dispatchingRule);

    /**
     * Removes a timetable constraint from the simulation timetable.
     *
     * @param timetableConstraint the timetable constraint to be removed
     */
    void removeTimetableConstraint(MacroTrainCoursesTimetableConstraint timetableConstraint);

    /**
     * Returns this timetable, which is already mutable.
     *
     * @return This {@link MutableSimulationTimetable}.
     */
    @Override
    default MutableSimulationTimetable toMutable() {
        // Returns the same instance, so changes made through the result also change this
        // timetable.
        return this;
    }

    @Override
    default SimulationTimetable toImmutable() {
        // Returns the same mutable instance without making a copy; a caller can still cast it back
        // and change it.
        return this;
    }
}
