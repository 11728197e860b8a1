/*
 * Writes one CSV row per train that leaves the simulation, holding its train number, destination
 * station code and arrival delay there. When asked for simulation context, the outer type opens a
 * writer on the configured file and wraps it in a CSV output object. That object registers itself
 * with the simulation event registry, and its subscribed handler turns each train-killed event
 * into a row.
 */
package com.cyrilia.trilogy.ant.output.async;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;
import java.util.Collections;
import java.util.Set;

import org.openide.util.Lookup;

public class CsvAsyncDelayAtDestinationOutputType extends FileBasedAsyncSimulationOutputType implements SimulationContextProvider {

    @Override
    public Set<Object> getContext() {
        try {
            // Each call opens a new writer on the configured file. The checked IOException is
            // wrapped in a RuntimeException because getContext declares no exceptions.
            return Collections.singleton((Object) new CsvDelayAtDestinationOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvDelayAtDestinationOutput extends AbstractCsvOutput implements SimEventsListenerRegistrar {

        public CsvDelayAtDestinationOutput(Writer out) {
            // Column names are given in the same order as the values that trainKilled passes to
            // out.
            super(out, "trainNumber", "destinationStation", "delay");
        }

        @Override
        public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
            // Registering this object lets the registry deliver events to its Guava @Subscribe
            // methods.
            registry.register(this);
        }

        @Subscribe
        public void trainKilled(SimTrainKilledEvent event) {
            MacroActualTrainCourse course = event.getCourse();
            final MacroTrainActualPathEntry desinationEntry = course.getDestinationEntry();
            Integer arrivalDelay = desinationEntry.getArrivalDelay();
            String destinationStation = desinationEntry.getStation().getCode();
            out(course.getTrainNumber(), destinationStation, arrivalDelay);
        }
    }
}
