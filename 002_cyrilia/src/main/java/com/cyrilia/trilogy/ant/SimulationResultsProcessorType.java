package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetableAdapter;

/**
 * Factory for processors that are fed simulation output in the order initialize, process (called
 * repeatedly), then done.
 */
public interface SimulationResultsProcessorType {

    Iterable<SimulationResultsProcessor> createProcessors();

    interface SimulationResultsProcessor {
        void initialize(SimulationTimetable simulationTimetable);

        void process(StochasticActualTimetable stochasticTimetable);

        /**
         * Deterministic results are wrapped so that implementations only have to handle the
         * stochastic form.
         */
        default void process(SimulationActualTimetable actualTimetable) {
            process(new StochasticActualTimetableAdapter(actualTimetable));
        }

        void done();
    }
}
