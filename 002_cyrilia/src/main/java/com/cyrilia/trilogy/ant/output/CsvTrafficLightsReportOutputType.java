/*
 * Writes traffic light reports to CSV. getContext puts this output type and the report event
 * processor singleton into the simulation context, and registerListeners registers the output.
 * Each TrafficLightsReportEvent becomes one row with the light's name, the train number and six
 * numeric values written as whole integers. The writer is closed when the simulation finishes.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrafficLightsReportEvent;
import com.cyrilia.trilogy.simulator.events.TrafficLightsReportEventProcessor;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import org.openide.util.Lookup;

public class CsvTrafficLightsReportOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar, SimulationContextProvider {
    @Override
    public Set<Object> getContext() {
        return ImmutableSet.of(this, TrafficLightsReportEventProcessor.getInstance());
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvTrafficLightsOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvTrafficLightsOutput extends AbstractCsvOutput {
        public CsvTrafficLightsOutput(Writer out) {
            super(out, "trafficLight", "train", "stoppingTime", "stoppedTime", "startingTime", "crossingTime", "clearingTime", "absoluteDistance");
        }

        @Subscribe
        public void trafficLightsReportEvent(TrafficLightsReportEvent event) {
            // The s overload used for each value depends on the getter's declared type, primitive
            // double or boxed Double, which decides the rounding and null handling.
            super.out(event.getTrafficLight().getName(), event.getTrain().getTrainNumber(), s(event.getStoppingTime()), s(event.getStoppedTime()), s(event.getStartingTime()), s(event.getCrossingTime()), s(event.getClearingTime()), s(event.getAbsoluteDistance()));
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            super.close();
        }

        /**
         * The cast truncates toward zero: 7.9 gives "7" and -2.5 gives "-2".
         */
        private static String s(double v) {
            return Integer.toString((int) v);
        }
        /**
         * Null gives an empty cell; otherwise floor is applied, so -2.5 gives "-3", unlike the
         * primitive overload, while 7.9 still gives "7".
         */
        private static String s(Double v) {
            if (v == null) return "";
            return Integer.toString((int) Math.floor(v));
        }
    }
}
