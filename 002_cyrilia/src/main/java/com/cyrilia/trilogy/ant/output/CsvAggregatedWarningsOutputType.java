/*
 * Writes only train warning events to one CSV, one row with time, train key and description per
 * event as it arrives, and closes the file on SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvAggregatedWarningsOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    private static class CsvAggregatedWarningsOutput extends AbstractCsvOutput {

        public CsvAggregatedWarningsOutput(Writer out) {
            super(out, "time", "train", "description");
        }

        /**
         * Uses the train key, not its number, to name the train.
         */
        @Subscribe
        public void onTrainWarning(TrainWarningEvent ev) {
            out(ev.getTime(), ev.getTrain().getKey(), ev.getDescription());
        }

        /**
         * The single global listener owns the writer, so it alone closes it.
         */
        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvAggregatedWarningsOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
