/*
 * Writes stopwatch results to CSV. getContext places this output type and the stopwatch
 * point-of-interest provider and event processor singletons into the simulation context.
 * registerListeners registers the output, which writes one row per StopwatchResultEvent. Absolute
 * results fill only the first train and time, while relative results also fill the second train,
 * second time and elapsed difference, with each time written both as raw seconds and as formatted
 * text.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.StopwatchEventProcessor;
import com.cyrilia.trilogy.simulator.events.StopwatchResultEvent;
import com.cyrilia.trilogy.simulator.train.footprint.poi.StopwatchPointOfInterestProvider;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import org.openide.util.Lookup;

public class CsvStopwatchOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar, SimulationContextProvider {
    @Override
    public Set<Object> getContext() {
        // The returned set holds this instance plus two shared singletons obtained through
        // getInstance.
        return ImmutableSet.of(this, StopwatchPointOfInterestProvider.getInstance(), StopwatchEventProcessor.getInstance());
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvStopwatchOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvStopwatchOutput extends AbstractCsvOutput {
        public CsvStopwatchOutput(Writer out) {
            super(out,
                    "stopwatchName", "train1", "time1", "time1_str", "train2", "time2", "time2_str", "elapsed", "elapsed_str");
        }

        @Subscribe
        public void stopwatchResultEvent(StopwatchResultEvent event) {
            String stopwatchName = event.getStopwatchName();
            // An absolute result has one timing, so the five second-train and elapsed columns are
            // empty strings, keeping every row at nine columns.
            if (event.isAbsolute()) {
                String trainNumber = event.getFirstTrain().getTrainNumber();
                double time = event.getFirstTime();
                // The int cast affects only the formatted text: 3661.7 is formatted from 3661,
                // while the raw column keeps 3661.7.
                super.out(stopwatchName, trainNumber, time, SecondsAsTime.toString((int)time), "", "", "", "", "");
            } else {
                String firstTrainNumber = event.getFirstTrain().getTrainNumber();
                String secondTrainNumber = event.getSecondTrain().getTrainNumber();
                double firstTime = event.getFirstTime();
                double secondTime = event.getSecondTime();
                // Elapsed is second minus first, e.g. 100 and 160 give 60; a second time earlier
                // than the first gives a negative value.
                double elapsed = secondTime - firstTime;
                super.out(stopwatchName, firstTrainNumber, firstTime, SecondsAsTime.toString((int)firstTime), secondTrainNumber, secondTime, SecondsAsTime.toString((int)secondTime), elapsed, SecondsAsTime.toString((int)elapsed));
            }
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            // Closes the writer when the simulation finishes.
            super.close();
        }
    }
}
