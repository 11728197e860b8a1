/*
 * Marks a SimulationTimetable as the original planned state by wrapping it in an object that
 * passes each getter and lookup straight through to it. The one behaviour the wrapper adds is
 * toEmptyMutable, which starts a new MutableSimulationTimetable on the same timetable index with
 * no regular courses. That new timetable receives only the disabled courses and whatever
 * copyConnectionsFrom takes from the wrapper. The filtering methods return the delegate's own
 * result rather than a new wrapper.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * This timetable state is intended to represent <i>the original planned timetable prior to
 * simulation</i> and might be used as a base for constructing other timetables starting from
 * it and applying modifications.
 *
 * <p>Such a construction is possible via the following means: <ul>
 *     <li>Filtering of existing entities</li>
 *     <li>Addition of new train courses and further entities to an empty {@link MutableSimulationTimetable}
 *     obtained from {@link #toEmptyMutable()}</li>
 * </ul>
 */
public interface OriginalSimulationTimetable extends SimulationTimetable {

    /**
     * Creates a new wrapper on every call and does not check whether the argument is already an
     * OriginalSimulationTimetable, so wrapping twice stacks two delegating layers.
     */
    static OriginalSimulationTimetable wrap(SimulationTimetable simulationTimetable) {
        return new OriginalSimulationTimetableImpl(simulationTimetable);
    }

    /**
     * Keeps only a reference to the given timetable, not a copy. It answers every query by calling
     * the same method on that timetable.
     */
    class OriginalSimulationTimetableImpl implements OriginalSimulationTimetable {

        /**
         * The delegate every accessor reads from; it is assigned once in the constructor and never
         * replaced.
         */
        private final SimulationTimetable simulationTimetable;

        /**
         * A null argument is accepted here and only fails later, with a NullPointerException on
         * the first delegated call; toEmptyMutable also fails this way through getTimetableIndex.
         */
        public OriginalSimulationTimetableImpl(SimulationTimetable simulationTimetable) {
            this.simulationTimetable = simulationTimetable;
        }

        @Override
        public SimulationTimetableIndex getTimetableIndex() {
            return simulationTimetable.getTimetableIndex();
        }

        @Override
        public MutableSimulationTimetable toEmptyMutable() {
            // The new timetable is given the same SimulationTimetableIndex object the delegate
            // returns, not a rebuilt one.
            SimulationTimetableImpl.MutableSimulationTimetableImpl emptyMutableSimulationTimetable
                    = new SimulationTimetableImpl.MutableSimulationTimetableImpl(getTimetableIndex());

            // Only disabled courses are carried over, each passed through ensureNew before it is
            // added. Courses returned by getCourses are never read here, so the result starts
            // without them.
            for (MacroTrainCourse disabledCourse : getDisabledCourses()) {
                emptyMutableSimulationTimetable.addDisabledCourse(disabledCourse.ensureNew());
            }

            // Passes this wrapper, so copyConnectionsFrom reads connections through the delegating
            // getters below. It runs after the disabled courses have been added to the new
            // timetable.
            emptyMutableSimulationTimetable.copyConnectionsFrom(this);

            return emptyMutableSimulationTimetable;
        }

        @Override
        public Iterable<? extends MacroTrain> getTrains() {
            return simulationTimetable.getTrains();
        }

        @Override
        public Set<MacroTrainTemplate> getTrainTemplates() {
            return simulationTimetable.getTrainTemplates();
        }

        /**
         * The static createForSimulationTimetable factories of the courses connection, dispatching
         * rule and constraint classes resolve entries through this lookup. For example, scheduled
         * date plus day offset 1 is looked up here, and the answer is whatever the wrapped
         * timetable holds for that date.
         */
        @Override
        public Optional<MacroTrainCourse> getCourseByNumberAndDate(String trainNumber, LocalDate scheduledDate) {
            return simulationTimetable.getCourseByNumberAndDate(trainNumber, scheduledDate);
        }

        @Override
        public Optional<MacroTrainPathEntry> getMatchingEntry(MacroTrainPathEntry entry, LocalDate scheduledDate) {
            return simulationTimetable.getMatchingEntry(entry, scheduledDate);
        }

        @Override
        public Optional<MacroTrainCourse> getMatchingCourse(MacroTrainCourse course) {
            return simulationTimetable.getMatchingCourse(course);
        }

        /**
         * The filtered result comes straight from the delegate and is not rewrapped. It is
         * therefore not an OriginalSimulationTimetable unless it is passed through wrap again.
         */
        @Override
        public SimulationTimetable filterCourses(Predicate<? super MacroTrainCourse> predicate) {
            return simulationTimetable.filterCourses(predicate);
        }

        @Override
        public Optional<MacroTrainCourse> findCourse(Predicate<MacroTrainCourse> predicate) {
            return simulationTimetable.findCourse(predicate);
        }

        @Override
        public Iterable<? extends MacroTrainCourse> findAllCourses(Predicate<? super MacroTrainCourse> predicate) {
            return simulationTimetable.findAllCourses(predicate);
        }

        @Override
        public Set<MacroTrainsConnection> getConnections() {
            return simulationTimetable.getConnections();
        }

        @Override
        public Set<MacroTrainCoursesConnection> getCoursesConnections() {
            return simulationTimetable.getCoursesConnections();
        }

        @Override
        public Set<MacroTrainsDispatchingRule> getDispatchingRules() {
            return simulationTimetable.getDispatchingRules();
        }

        @Override
        public Set<MacroTrainCoursesDispatchingRule> getCoursesDispatchingRules() {
            return simulationTimetable.getCoursesDispatchingRules();
        }

        @Override
        public Set<MacroTrainsTimetableConstraint> getTimetableConstraints() {
            return simulationTimetable.getTimetableConstraints();
        }

        @Override
        public Set<MacroTrainCoursesTimetableConstraint> getCoursesTimetableConstraints() {
            return simulationTimetable.getCoursesTimetableConstraints();
        }

        @Override
        public Iterable<MacroTrainCourse> getCourses() {
            return simulationTimetable.getCourses();
        }

        @Override
        public Iterable<MacroTrainCourse> getDisabledCourses() {
            return simulationTimetable.getDisabledCourses();
        }

        @Override
        public MacroSimulationArea getSimulationArea() {
            return simulationTimetable.getSimulationArea();
        }

        @Override
        public SimulationPeriod getSimulationPeriod() {
            return simulationTimetable.getSimulationPeriod();
        }

        @Override
        public TimetablePeriod getTimetablePeriod() {
            return simulationTimetable.getTimetablePeriod();
        }

        /**
         * As with filterCourses, the result is the delegate's own timetable, not a wrapper.
         */
        @Override
        public SimulationTimetable filterTrains(Predicate<MacroTrain> predicate) {
            return simulationTimetable.filterTrains(predicate);
        }

        @Override
        public Optional<MacroTrain> getTrainByNumber(String trainNumber) {
            return simulationTimetable.getTrainByNumber(trainNumber);
        }

        @Override
        public Iterable<? extends MacroTrain> getTrainsByNumber(String trainNumber) {
            return simulationTimetable.getTrainsByNumber(trainNumber);
        }

        @Override
        public Iterable<? extends MacroTrain> findAllTrains(Predicate<MacroTrain> predicate) {
            return simulationTimetable.findAllTrains(predicate);
        }

        @Override
        public Optional<MacroTrain> findTrain(Predicate<MacroTrain> predicate) {
            return simulationTimetable.findTrain(predicate);
        }

        /**
         * createForNewTimetable in the courses connection, dispatching rule and constraint classes
         * looks trains up by number and discriminator through this method. Passing this wrapper as
         * the target timetable therefore matches entries against the wrapped timetable.
         */
        @Override
        public Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
            return simulationTimetable.getTrainByKey(trainNumber, discriminator);
        }

        @Override
        public Optional<MacroTrainCourse> getCourseByKey(String trainNumber, String discriminator) {
            return simulationTimetable.getCourseByKey(trainNumber, discriminator);
        }

        @Override
        public Set<MacroTrainsConnection> getConnectionsByTrain(MacroTrain train) {
            return simulationTimetable.getConnectionsByTrain(train);
        }

        @Override
        public Set<MacroTrainsDispatchingRule> getDispatchingRulesByTrain(MacroTrain train) {
            return simulationTimetable.getDispatchingRulesByTrain(train);
        }

        @Override
        public Optional<MacroTrainsConnection> getConnectionByPathEntry(MacroTrainPathEntry entry) {
            return simulationTimetable.getConnectionByPathEntry(entry);
        }
    }
}
