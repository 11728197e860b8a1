/*
 * Wraps a SimulationTimetable and attaches a Distributions object to it, so that stochastic
 * simulation code can reach the distributions through the same timetable reference. Most query
 * methods forward unchanged to the wrapped timetable. filterTrains and applyTransformations work
 * on the wrapped timetable and then wrap the result again with the same distributions, so derived
 * timetables keep them. Conversion to a mutable form is refused, and toImmutable returns the
 * wrapper itself.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.MutableSimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationPeriod;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetableIndex;
import com.cyrilia.trilogy.simulation.transform.SimulationTimetableTransformations;
import com.cyrilia.trilogy.timetable.MutableTimetable;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.time.LocalDate;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class SimulationTimetableWithEmbeddedDistributions implements SimulationTimetable {

    /**
     * The wrapped timetable, which answers every course, train, connection, rule and constraint
     * query. This class adds no caching or filtering of its own.
     */
    private final SimulationTimetable simulationTimetable;

    /**
     * Kept as is and handed on to every wrapper that filterTrains and applyTransformations create,
     * so derived timetables share this same instance.
     */
    private final Distributions distributions;

    public SimulationTimetableWithEmbeddedDistributions(SimulationTimetable simulationTimetable, Distributions distributions) {
        this.simulationTimetable = simulationTimetable;
        this.distributions = distributions;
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
    public SimulationTimetableIndex getTimetableIndex() {
        return simulationTimetable.getTimetableIndex();
    }

    @Override
    public Optional<MacroTrainCourse> getCourseByNumberAndDate(String trainNumber, LocalDate scheduledDate) {
        return simulationTimetable.getCourseByNumberAndDate(trainNumber, scheduledDate);
    }

    @Override
    public Optional<MacroTrainPathEntry> getMatchingEntry(MacroTrainPathEntry entry, LocalDate scheduledDate) {
        return simulationTimetable.getMatchingEntry(entry, scheduledDate);
    }

    @Override
    public Iterable<? extends MacroTrain> getTrains() {
        return simulationTimetable.getTrains();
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
    public TimetablePeriod getTimetablePeriod() {
        return simulationTimetable.getTimetablePeriod();
    }

    @Override
    public SimulationTimetableWithEmbeddedDistributions filterTrains(Predicate<MacroTrain> predicate) {
        return new SimulationTimetableWithEmbeddedDistributions(simulationTimetable.filterTrains(predicate), distributions);
    }

    @Override
    public Optional<MacroTrain> getTrainByNumber(String trainNumber) {
        return simulationTimetable.getTrainByNumber(trainNumber);
    }

    @Override
    public Optional<MacroTrain> getTrainByKey(String trainNumber, String discriminator) {
        return simulationTimetable.getTrainByKey(trainNumber, discriminator);
    }

    @Override
    public Set<MacroTrainsConnection> getConnectionsByTrain(MacroTrain train) {
        return simulationTimetable.getConnectionsByTrain(train);
    }

    @Override
    public Optional<MacroTrainsConnection> getConnectionByPathEntry(MacroTrainPathEntry entry) {
        return simulationTimetable.getConnectionByPathEntry(entry);
    }

    @Override
    public MutableSimulationTimetable toMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    @Override
    public MutableSimulationTimetable toEmptyMutable() {
        throw new UnsupportedOperationException("Conversion to MutableTimetable not supported by timetables of class " + getClass().getSimpleName());
    }

    @Override
    public SimulationTimetable toImmutable() {
        Preconditions.checkState(!(simulationTimetable instanceof MutableTimetable));
        return this;
    }

    @Override
    public SimulationTimetable applyTransformations(SimulationTimetableTransformations transformations) {
        return new SimulationTimetableWithEmbeddedDistributions(simulationTimetable.applyTransformations(transformations), getDistributions());
    }

    public Distributions getDistributions() {
        return distributions;
    }

}
