package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.SimulationResultsBuilder;
import com.cyrilia.trilogy.simulation.stochastic.StochasticActualTimetable;

/**
 * Collects all stochastic results of a run into one aggregate, which is published as a project
 * reference once processing is done.
 */
public class SimulationResultsAggregatorProcessorType extends AbstractSimulatorResultsProcessorType implements SimulationResultsProcessorType {
    private String outputReference;

    public void setOutputReference(String outputReference) {
        this.outputReference = outputReference;
    }

    @Override
    public SimulationResultsProcessor createProcessor() {
        return new SimulationResultsAggregatorProcessor();
    }

    public class SimulationResultsAggregatorProcessor implements SimulationResultsProcessor {
        /**
         * The builder is reassigned on every call, which works whether its with-methods return
         * this or a new instance.
         */
        private SimulationResultsBuilder builder = new SimulationResultsBuilder();

        @Override
        public void initialize(SimulationTimetable simulationTimetable) {
            builder = builder.withSimulationTimetable(simulationTimetable);
        }

        @Override
        public void process(StochasticActualTimetable stochasticTimetable) {
            builder = builder.withStochasticTimetable(stochasticTimetable);
        }

        @Override
        public void done() {
            // Publishing the result under outputReference replaces any object already stored under
            // that id.
            getProject().addReference(
                outputReference,
                builder.build()
            );
        }
    }
}
