/*
 * Turns a stochastic simulation timetable into the actual timetable for one run. It casts the
 * input to StochasticTimetable, copies its index and run identity into a
 * StochasticActualTimetableImpl, then wraps each course. Each path entry gets its own delay
 * sampler, and the course performances get a sampler for those performances, both taken from the
 * timetable's distributions. Connections, dispatching rules and timetable constraints are then
 * rebuilt against the new actual timetable.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainsConnection;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsTimetableConstraint;
import com.cyrilia.trilogy.performances.Performances;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulation.MacroActualTrainsTimetableConstraint;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationActualTimetableFactory;
import com.cyrilia.trilogy.simulation.SimulationActualTimetableImpl;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered in the NetBeans lookup as a SimulationActualTimetableFactory, where position sets its
 * order among other registered factories.
 */
@ServiceProvider(service = SimulationActualTimetableFactory.class, position = 100)
public class StochasticSimulationActualTimetableFactoryImpl implements SimulationActualTimetableFactory {

    @Override
    public SimulationActualTimetable create(final SimulationTimetable simulationTimetable) {
        // The cast fails with ClassCastException for any other timetable type, so callers should
        // check isSupported first.
        StochasticTimetable stochasticTimetable = (StochasticTimetable) simulationTimetable;

        Distributions distributions = stochasticTimetable.getDistributions();

        SimulationActualTimetableImpl actualTimetable = new StochasticActualTimetableImpl(
                stochasticTimetable.getTimetableIndex(),
                stochasticTimetable.getRunSeed(),
                stochasticTimetable.getRunKey(),
                stochasticTimetable.getRunIndex()
        );

        // Actual Train Courses ..
        for (final MacroTrainCourse course : simulationTimetable.getCourses()) {
            // Each actual course keeps the planned course and gets a transformed path in which
            // each entry is a stochastic entry with its own delay sampler. Its performances become
            // a StochasticPerformances around the planned ones.
            Performances performances = course.getPerformances();
            MacroActualTrainCourse actualCourse = new MacroActualTrainCourse(
                    course,
                    course.getTrainPath().transform(pathEntry ->
                            new MacroTrainStochasticPathEntry(pathEntry, distributions.getDelaySamplerFor(pathEntry))
                    ),
                    new StochasticPerformances(
                            performances,
                            distributions.getPerformancesSamplerFor(performances)
                    )
            );
            actualTimetable.addCourse(actualCourse);
        }

        // Connections (replica)
        for (final MacroTrainsConnection connection : simulationTimetable.getConnections()) {
            // These replicas are made only after all courses have been added, and each receives
            // actualTimetable itself, so any course lookup they make there sees the full set.
            actualTimetable.addConnection(MacroActualTrainsConnection.createForActualTimetable(actualTimetable, connection));
        }

        // Dispatching Rules (replica)
        for (final MacroTrainsDispatchingRule dispatchingRule : simulationTimetable.getDispatchingRules()) {
            actualTimetable.addDispatchingRule(MacroActualTrainsDispatchingRule.createForActualTimetable(actualTimetable, dispatchingRule));
        }

        // Timetable Constraints (replica)
        for (final MacroTrainsTimetableConstraint timetableConstraint : simulationTimetable.getTimetableConstraints()) {
            actualTimetable.addTimetableConstraint(MacroActualTrainsTimetableConstraint.createForActualTimetable(actualTimetable, timetableConstraint));
        }

        return actualTimetable;
    }

    /**
     * This is the same type test the cast in create relies on, so a true result here means create
     * will not fail on the cast.
     */
    @Override
    public boolean isSupported(final SimulationTimetable simulationTimetable) {
        return (simulationTimetable instanceof StochasticTimetable);
    }

}
