/*
 * Holds a simulation timetable: active courses, disabled courses, and the connections, dispatching
 * rules and timetable constraints that link courses, plus a lookup table of active courses keyed
 * by train number and discriminator. Every copy (filterCourses, toMutable, toEmptyMutable,
 * toImmutable) builds a fresh instance on the same index. It first adds each course's ensureNew
 * result and then calls copyConnectionsFrom, so the courses are present before the links are
 * checked against them. Adding a course or link sets its owner to this timetable, and readResolve
 * restores those owners and the transient key table after deserialization. The nested mutable
 * subclass also accepts general trains and links: it expands a non-course link into one
 * course-level instance per scheduled day across the courses' date range, and it serializes as an
 * immutable copy.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Functions;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Table;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Default Implementation of a Simulation Timetable
 */
public class SimulationTimetableImpl implements SimulationTimetable {
    /**
     * Shared with every copy made from this timetable; getTimetablePeriod and the copy methods
     * read it.
     */
    private final SimulationTimetableIndex timetableIndex;

    /**
     * A TreeSet keeps courses in their natural order, and two courses that compare as equal are
     * stored once.
     */
    private final Set<MacroTrainCourse> courses = new TreeSet<>();
    /**
     * Disabled courses are never put into trainsByKeys, so getCourseByKey and getTrainByKey cannot
     * find them.
     */
    private final Set<MacroTrainCourse> disabledCourses = new TreeSet<>();
    /**
     * Insertion order is kept so that copyConnectionsFrom recreates links in the order they were
     * added.
     */
    private final Set<MacroTrainCoursesConnection> connections = new LinkedHashSet<>();
    private final Set<MacroTrainCoursesDispatchingRule> dispatchingRules = new LinkedHashSet<>();
    private final Set<MacroTrainCoursesTimetableConstraint> timetableConstraints = new LinkedHashSet<>();

    /**
     * A null index fails at once with NullPointerException rather than later in
     * getTimetablePeriod.
     */
    protected SimulationTimetableImpl(SimulationTimetableIndex simulationTimetableIndex) {
        this.timetableIndex = Objects.requireNonNull(simulationTimetableIndex);
    }

    @Override
    public SimulationTimetableIndex getTimetableIndex() {
        return timetableIndex;
    }

    /**
     * The owner is set before indexing. A later course with the same train number and
     * discriminator replaces the earlier one in trainsByKeys, while the earlier one may stay in
     * courses.
     */
    public void addCourse(MacroTrainCourse train) {
        train.setOwner(this);
        courses.add(train);
        trainsByKeys.put(train.getTrainNumber(), train.getDiscriminator(), train);
    }

    public void removeCourse(MacroTrainCourse train) {
        // The key entry is dropped only if it still points to this exact instance. Removing an
        // older course whose key was taken over by a newer one therefore leaves the newer one
        // findable.
        if (courses.remove(train) && trainsByKeys.get(train.getTrainNumber(), train.getDiscriminator()) == train) {
            trainsByKeys.remove(train.getTrainNumber(), train.getDiscriminator());
        }
    }

    /**
     * Package-private, so only code in this class and package can mark a course as disabled; such
     * courses get an owner but no key entry.
     */
    void addDisabledCourse(MacroTrainCourse train) {
        train.setOwner(this);
        disabledCourses.add(train);
    }


    @Override
    public Iterable<MacroTrainCourse> getTrains() {
        return courses;
    }

    /**
     * Transient, so it is not serialized; readResolve rebuilds it from courses.
     */
    private transient Table<String, String, MacroTrainCourse> trainsByKeys = HashBasedTable.create();

    @Override
    public Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
        // Table.get returns null for an unknown pair, which becomes an empty Optional.
        MacroTrain train = trainsByKeys.get(trainNumber, discriminator);
        return Optional.ofNullable(train);
    }

    @Override
    public Optional<MacroTrainCourse> getCourseByKey(String trainNumber, String discriminator) {
        MacroTrainCourse train = trainsByKeys.get(trainNumber, discriminator);
        return Optional.ofNullable(train);
    }


    @Override
    public Iterable<MacroTrainCourse> getCourses() {
        return courses;
    }

    @Override
    public Iterable<MacroTrainCourse> getDisabledCourses() {
        return disabledCourses;
    }

    @Override
    public SimulationTimetableImpl filterTrains(Predicate<MacroTrain> p) {
        // Adapts a train predicate to the course filter, so both filters share one copy path.
        return filterCourses(course -> p.test(course));
    }

    @Override
    public SimulationTimetableImpl filterCourses(Predicate<? super MacroTrainCourse> p) {
        // Courses that pass the predicate become active in the new timetable, courses that fail
        // become disabled, and existing disabled courses stay disabled. Example: with active A and
        // B, disabled C, and a predicate passing only A, the copy has A active and B and C
        // disabled.
        SimulationTimetableImpl newTimetable = new SimulationTimetableImpl(timetableIndex);
        for (MacroTrainCourse originalCourse : getCourses()) {
            if (p.test(originalCourse)) {
                newTimetable.addCourse(originalCourse.ensureNew());
            } else {
                newTimetable.addDisabledCourse(originalCourse.ensureNew());
            }
        }
        for (MacroTrainCourse disabledCourse : disabledCourses) {
            newTimetable.addDisabledCourse(disabledCourse.ensureNew());
        }

        // Must run after all courses are added, because each add of a link checks that its trains
        // already belong to the new timetable.
        newTimetable.copyConnectionsFrom(this);

        return newTimetable;
    }

    protected void copyConnectionsFrom(SimulationTimetable originalTimetable) {
        // The identity mapper keeps train numbers unchanged.
        copyConnectionsFrom(originalTimetable, Functions.identity());
    }

    /**
     * Copies connections, then dispatching rules, then constraints. A link whose
     * createForNewTimetable returns empty is left out of the copy.
     */
    protected void copyConnectionsFrom(SimulationTimetable originalTimetable, Function<String, String> trainNumberMapper) {
        for (MacroTrainCoursesConnection originalConnection : originalTimetable.getCoursesConnections()) {
            originalConnection.createForNewTimetable(this, trainNumberMapper)
                    .ifPresent(this::addConnection);
        }

        for (MacroTrainCoursesDispatchingRule originalDispatchingRule : originalTimetable.getCoursesDispatchingRules()) {
            originalDispatchingRule.createForNewTimetable(this, trainNumberMapper)
                    .ifPresent(this::addDispatchingRule);
        }

        for (MacroTrainCoursesTimetableConstraint originalTimetableConstraint : originalTimetable.getCoursesTimetableConstraints()) {
            originalTimetableConstraint.createForNewTimetable(this, trainNumberMapper)
                    .ifPresent(this::addTimetableConstraint);
        }
    }

    @Override
    public Set<MacroTrainsConnection> getConnections() {
        // Returns a read-only view, so callers change links only through the add and remove
        // methods.
        if (connections != null) {
            return Collections.unmodifiableSet(connections);
        }
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainCoursesConnection> getCoursesConnections() {
        if (connections != null) {
            return Collections.unmodifiableSet(connections);
        }
        return Collections.emptySet();
    }

    /**
     * Every train of the connection must already have this timetable as owner; otherwise
     * IllegalArgumentException names the train key. The check runs before setOwner, so a rejected
     * connection leaves the set unchanged.
     */
    public void addConnection(MacroTrainCoursesConnection connection) {
        Objects.requireNonNull(connection);
        for (MacroTrain train : connection.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        connection.setOwner(this);
        connections.add(connection);
    }

    /**
     * The same ownership check applies on removal. Removing a connection that is not in the set
     * changes nothing.
     */
    public void removeConnection(MacroTrainCoursesConnection connection) {
        Objects.requireNonNull(connection);
        for (MacroTrain train : connection.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        connections.remove(connection);
    }

    @Override
    public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
        if (dispatchingRules != null) {
            return Collections.unmodifiableSet(dispatchingRules);
        }
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainCoursesDispatchingRule> getCoursesDispatchingRules() {
        if (dispatchingRules != null) {
            return Collections.unmodifiableSet(dispatchingRules);
        }
        return Collections.emptySet();
    }

    /**
     * Uses the same ownership check and owner assignment as addConnection.
     */
    public void addDispatchingRule(MacroTrainCoursesDispatchingRule dispatchingRule) {
        Objects.requireNonNull(dispatchingRule);
        for (MacroTrain train : dispatchingRule.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        dispatchingRule.setOwner(this);
        dispatchingRules.add(dispatchingRule);
    }

    /**
     * Fails on foreign trains, as removeConnection does. An absent rule is a no-op.
     */
    public void removeDispatchingRule(MacroTrainCoursesDispatchingRule dispatchingRule) {
        Objects.requireNonNull(dispatchingRule);
        for (MacroTrain train : dispatchingRule.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        dispatchingRules.remove(dispatchingRule);
    }


    @Override
    public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
        if (timetableConstraints != null) {
            return Collections.unmodifiableSet(timetableConstraints);
        }
        return Collections.emptySet();
    }

    @Override
    public Set<MacroTrainCoursesTimetableConstraint> getCoursesTimetableConstraints() {
        if (timetableConstraints != null) {
            return Collections.unmodifiableSet(timetableConstraints);
        }
        return Collections.emptySet();
    }

    /**
     * Uses the same ownership check and owner assignment as addConnection.
     */
    public void addTimetableConstraint(MacroTrainCoursesTimetableConstraint timetableConstraint) {
        Objects.requireNonNull(timetableConstraint);
        for (MacroTrain train : timetableConstraint.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        timetableConstraint.setOwner(this);
        timetableConstraints.add(timetableConstraint);
    }

    /**
     * Fails on foreign trains. An absent constraint is a no-op.
     */
    public void removeTimetableConstraint(MacroTrainCoursesTimetableConstraint timetableConstraint) {
        Objects.requireNonNull(timetableConstraint);
        for (MacroTrain train : timetableConstraint.getTrains()) {
            Preconditions.checkArgument(train.getTimetable() == this, "Train %s belonging to another timetable!", train.getKey());
        }
        timetableConstraints.remove(timetableConstraint);
    }


    @Override
    public TimetablePeriod getTimetablePeriod() {
        // The period comes from the shared index, not from the courses.
        return timetableIndex.getTimetablePeriod();
    }

    /**
     * Serialization calls this after reading the object. It points courses and links back to this
     * instance and rebuilds the transient key table.
     */
    public Object readResolve() {
        for (MacroTrainCourse course : courses) {
            course.setOwner(this);
        }
        for (MacroTrainsConnection connection : connections) {
            connection.setOwner(this);
        }

        // The key table is refilled in course order, so when two courses share a key the last one
        // wins, as it does with addCourse.
        trainsByKeys = HashBasedTable.create();
        for (MacroTrainCourse course : courses) {
            trainsByKeys.put(course.getTrainNumber(), course.getDiscriminator(), course);
        }

        if (dispatchingRules != null) {
            for (MacroTrainsDispatchingRule dispatchingRule : dispatchingRules) {
                dispatchingRule.setOwner(this);
            }
        }

        if (timetableConstraints != null) {
            for (MacroTrainsTimetableConstraint timetableConstraint : timetableConstraints) {
                timetableConstraint.setOwner(this);
            }
        }

        // Returning this makes the deserialized object itself the result.
        return this;
    }

    /**
     * Builds a mutable copy holding the active courses, the disabled courses and the recreated
     * links.
     */
    @Override
    public MutableSimulationTimetable toMutable() {
        // Create a new Mutable instance
        MutableSimulationTimetableImpl mutableSimulationTimetable = new MutableSimulationTimetableImpl(getTimetableIndex());
        // Courses are added first so that copyConnectionsFrom can pass the ownership checks.
        for (MacroTrainCourse course : getCourses()) {
            mutableSimulationTimetable.addCourse(course.ensureNew());
        }
        for (MacroTrainCourse disabledCourse : getDisabledCourses()) {
            mutableSimulationTimetable.addDisabledCourse(disabledCourse.ensureNew());
        }
        // copy (if possible) connections
        mutableSimulationTimetable.copyConnectionsFrom(this);

        return mutableSimulationTimetable;
    }

    /**
     * Copies only the disabled courses, so the result has no active course. Links are still passed
     * to copyConnectionsFrom, and each is kept only if createForNewTimetable returns it.
     */
    @Override
    public MutableSimulationTimetable toEmptyMutable() {
        // Create a new Mutable instance
        MutableSimulationTimetableImpl emptyMutableSimulationTimetable = new MutableSimulationTimetableImpl(getTimetableIndex());
        for (MacroTrainCourse disabledCourse : getDisabledCourses()) {
            emptyMutableSimulationTimetable.addDisabledCourse(disabledCourse.ensureNew());
        }
        // copy (if possible) connections
        emptyMutableSimulationTimetable.copyConnectionsFrom(this);
        return emptyMutableSimulationTimetable;
    }

    @Override
    public SimulationTimetable toImmutable() {
        // Returns this same instance; no copy is made.
        return this;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Mutable implementation
    //-----------------------------------------------------------------------------------------------------------------

    public static class MutableSimulationTimetableImpl extends SimulationTimetableImpl implements MutableSimulationTimetable {
        /**
         * Shares the index with the timetable it was made from.
         */
        public MutableSimulationTimetableImpl(SimulationTimetableIndex simulationTimetableIndex) {
            super(simulationTimetableIndex);
        }

        @Override
        public void addTrain(MacroTrain train) {
            // Only course objects can be stored; any other train type throws
            // IllegalArgumentException.
            if (train instanceof MacroTrainCourse) {
                super.addCourse((MacroTrainCourse) train);
            } else {
                throw new IllegalArgumentException("Not a MacroTrainCourse: " + train);
            }
        }

        @Override
        public void addConnection(MacroTrainsConnection connection) {
            // A course-level connection is added directly. Any other connection is expanded over
            // the days the courses cover.
            if (connection instanceof MacroTrainCoursesConnection) {
                super.addConnection((MacroTrainCoursesConnection) connection);
            } else {
                // Only if it is defined... at least there should be one train (otherwise it does not have sense)
                if (Iterables.isEmpty(getCourses())) {
                    // With no courses there is no date range to expand over, so nothing is added.
                    return;
                }
                // The range runs from the earliest to the latest course schedule date. Example:
                // courses on day d and day d+2 give min = d and max = d+2.
                final LocalDate min = Ordering.natural().min(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));
                final LocalDate max = Ordering.natural().max(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));

                // An invalid connection adds nothing, even when dates are in range.
                if (!connection.isValid()) {
                    // Do not create any instance
                    return;
                }

                // The loop bounds are inclusive. In the example it visits d, d+1 and d+2, and it
                // adds an instance only for the days the connection is scheduled on.
                for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                    if (connection.isScheduledOn(scheduledDate)) {
                        // If createForSimulationTimetable returns empty, that day is skipped. Each
                        // created instance is added through the base method, so it passes the
                        // ownership check.
                        MacroTrainCoursesConnection.createForSimulationTimetable(this, scheduledDate, connection)
                                .ifPresent(newConnection -> super.addConnection(newConnection));
                    }
                }
            }
        }

        @Override
        public void removeConnection(MacroTrainsConnection connection) {
            // Only course-level connections can be removed. Any other type is ignored without
            // error.
            if (connection instanceof MacroTrainCoursesConnection) {
                super.removeConnection((MacroTrainCoursesConnection) connection);
            }
        }

        @Override
        public void addDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
            // Expands a non-course rule in the same way addConnection expands a connection: over
            // the inclusive course date range, only when the rule is valid, and only on its
            // scheduled days.
            if (dispatchingRule instanceof MacroTrainCoursesDispatchingRule) {
                super.addDispatchingRule((MacroTrainCoursesDispatchingRule) dispatchingRule);
            } else {
                // Only if it is defined... at least there should be one train (otherwise it does not have sense)
                if (Iterables.isEmpty(getCourses())) {
                    return;
                }
                final LocalDate min = Ordering.natural().min(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));
                final LocalDate max = Ordering.natural().max(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));

                if (!dispatchingRule.isValid()) {
                    // Do not create any instance
                    return;
                }

                for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                    if (dispatchingRule.isScheduledOn(scheduledDate)) {
                        MacroTrainCoursesDispatchingRule.createForSimulationTimetable(this, scheduledDate, dispatchingRule)
                                .ifPresent(newDispatchingRule -> super.addDispatchingRule(newDispatchingRule));
                    }
                }
            }
        }

        @Override
        public void addTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
            // Expands a non-course constraint in the same way addConnection expands a connection:
            // over the inclusive course date range, only when the constraint is valid, and only on
            // its scheduled days.
            if (timetableConstraint instanceof MacroTrainCoursesTimetableConstraint) {
                super.addTimetableConstraint((MacroTrainCoursesTimetableConstraint) timetableConstraint);
            } else {
                // Only if it is defined... at least there should be one train (otherwise it does not have sense)
                if (Iterables.isEmpty(getCourses())) {
                    return;
                }
                final LocalDate min = Ordering.natural().min(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));
                final LocalDate max = Ordering.natural().max(Iterables.transform(getCourses(), MacroTrainCourse::getScheduleDate));

                if (!timetableConstraint.isValid()) {
                    // Do not create any instance
                    return;
                }

                for (LocalDate scheduledDate = min; !scheduledDate.isAfter(max); scheduledDate = scheduledDate.plusDays(1)) {
                    if (timetableConstraint.isScheduledOn(scheduledDate)) {
                        MacroTrainCoursesTimetableConstraint.createForSimulationTimetable(this, scheduledDate, timetableConstraint)
                                .ifPresent(newTimetableConstraint -> super.addTimetableConstraint(newTimetableConstraint));
                    }
                }
            }
        }

        /**
         * An instance that is already mutable is returned unchanged.
         */
        @Override
        public MutableSimulationTimetable toMutable() {
            // Return same instance
            return this;
        }

        @Override
        public MutableSimulationTimetable toEmptyMutable() {
            // Create a new Mutable instance
            MutableSimulationTimetableImpl emptyMutableSimulation = new MutableSimulationTimetableImpl(getTimetableIndex());
            // Keeps only the disabled courses, as the base toEmptyMutable does.
            for (MacroTrainCourse disabledCourse : getDisabledCourses()) {
                emptyMutableSimulation.addDisabledCourse(disabledCourse.ensureNew());
            }
            // copy (if possible) connections
            emptyMutableSimulation.copyConnectionsFrom(this);
            return emptyMutableSimulation;
        }

        @Override
        public SimulationTimetable toImmutable() {
            // Create a new (immutable) instance
            SimulationTimetableImpl immutableSimulation = new SimulationTimetableImpl(getTimetableIndex());
            // Courses go in before copyConnectionsFrom so that the links pass their ownership
            // checks.
            for (MacroTrainCourse course : getCourses()) {
                immutableSimulation.addCourse(course.ensureNew());
            }
            for (MacroTrainCourse disabledCourse : getDisabledCourses()) {
                immutableSimulation.addDisabledCourse(disabledCourse.ensureNew());
            }
            // copy (if possible) connections
            immutableSimulation.copyConnectionsFrom(this);
            return immutableSimulation;
        }

        /**
         * Serialization writes the result of toImmutable in place of this object, so reading it
         * back gives a SimulationTimetableImpl.
         */
        public Object writeReplace() {
            return toImmutable();
        }

        @Override
        public void removeTrain(MacroTrain train) {
            // Non-course trains are ignored, since addTrain never stores them.
            if (train instanceof MacroTrainCourse) {
                super.removeCourse((MacroTrainCourse) train);
            }
        }

        @Override
        public void removeDispatchingRule(MacroTrainsDispatchingRule dispatchingRule) {
            // Only course-level rules are removed. Any other type is ignored.
            if (dispatchingRule instanceof MacroTrainCoursesDispatchingRule) {
                super.removeDispatchingRule((MacroTrainCoursesDispatchingRule) dispatchingRule);
            }
        }

        @Override
        public void removeTimetableConstraint(MacroTrainsTimetableConstraint timetableConstraint) {
            // Only course-level constraints are removed. Any other type is ignored.
            if (timetableConstraint instanceof MacroTrainCoursesTimetableConstraint) {
                super.removeTimetableConstraint((MacroTrainCoursesTimetableConstraint) timetableConstraint);
            }
        }
    }

}
