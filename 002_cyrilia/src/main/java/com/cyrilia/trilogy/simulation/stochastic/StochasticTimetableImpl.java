/*
 * Wraps a SimulationTimetable and adds the data of one stochastic run: a Distributions object plus
 * a run seed, run key and run index. Every timetable query (courses, disabled courses, trains,
 * connections, dispatching rules, constraints, periods, index and area) is forwarded unchanged to
 * the wrapped timetable. The wrapper itself filters and copies nothing. All five fields are final
 * and set only in the constructor, so one instance always describes the same run over the same
 * timetable.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.macro.simarea.model.MacroSimulationArea;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesConnection;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroTrainCoursesTimetableConstraint;
import com.cyrilia.trilogy.simulation.SimulationPeriod;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetableIndex;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import com.cyrilia.trilogy.timetable.TimetablePeriod;

import java.util.Set;

public class StochasticTimetableImpl implements StochasticTimetable {

    /**
     * Source of every delegated result; this class keeps no copy of its courses or sets, so what
     * callers see is whatever the wrapped timetable returns at call time.
     */
    private final SimulationTimetable simulationTimetable;

    private final Distributions distributions;
    /**
     * Seed, key and index are only stored and returned here; nothing in this class samples from
     * the distributions with them.
     */
    private final String runSeed;
    private final String runKey;
    private final int runIndex;

    /**
     * No argument is checked; a null simulationTimetable is accepted here and only fails with a
     * NullPointerException when a delegating getter is first called.
     */
    public StochasticTimetableImpl(SimulationTimetable simulationTimetable,
            Distributions distributions, String runSeed, String runKey, int runIndex) {
        this.simulationTimetable = simulationTimetable;
        this.distributions = distributions;
        this.runSeed = runSeed;
        this.runKey = runKey;
        this.runIndex = runIndex;
    }

    /**
     * Gives direct access to the wrapped timetable, for callers that need the plain timetable
     * rather than the stochastic view.
     */
    public SimulationTimetable getSimulationTimetable() {
        return simulationTimetable;
    }

    @Override
    public Distributions getDistributions() {
        return distributions;
    }

    @Override
    public String getRunSeed() {
        return runSeed;
    }

    @Override
    public String getRunKey() {
        return runKey;
    }

    @Override
    public int getRunIndex() {
        return runIndex;
    }

    // delegating methods
    @Override
    public Iterable<MacroTrainCourse> getCourses() {
        // Returns the wrapped timetable's iterable as is, without wrapping it.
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
    public Iterable<? extends MacroTrain> getTrains() {
        return simulationTimetable.getTrains();
    }

    /**
     * The sets below are passed through uncopied and unwrapped, so whether they can be modified
     * depends entirely on the wrapped timetable.
     */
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
}
