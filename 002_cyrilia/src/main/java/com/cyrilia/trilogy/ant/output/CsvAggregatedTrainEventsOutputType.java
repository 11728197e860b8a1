/*
 * Merges three kinds of train message, warnings, notices and conflicts, into one CSV, telling them
 * apart by a fixed category string. Each handler writes its row immediately, so rows follow event
 * arrival order. The file is closed on SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.events.TrainNoticeEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvAggregatedTrainEventsOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    /**
     * Static: it uses nothing of the enclosing task, only the writer it is given.
     */
    private static class CsvAggregatedTrainEventsOutput extends AbstractCsvOutput {

        public CsvAggregatedTrainEventsOutput(Writer out) {
            super(out, "time", "train", "category", "description");
        }

        /**
         * Each handler writes the same four columns; only the category literal differs.
         */
        @Subscribe
        public void onTrainWarning(TrainWarningEvent ev) {
            out(ev.getTime(), ev.getTrain().getKey(), "warning", ev.getDescription());
        }

        @Subscribe
        public void onTrainNotice(TrainNoticeEvent ev) {
            out(ev.getTime(), ev.getTrain().getKey(), "notice", ev.getDescription());
        }

        @Subscribe
        public void onTrainConflict(TrainConflictEvent ev) {
            out(ev.getTime(), ev.getTrain().getKey(), "conflict", ev.getDescription());
        }

        /**
         * Rows from any of the three events after this point would go to a closed output.
         */
        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }

    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvAggregatedTrainEventsOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
