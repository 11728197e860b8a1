/*
 * Writes train conflict events to one CSV in one of two layouts, chosen by groupByTrain when the
 * listener is registered. The flat layout writes one row per conflict as it happens and closes on
 * SimFinishedEvent. The grouped layout only collects conflicts while the simulation runs. On
 * SimFinishingEvent it writes a wide table with one row per train and closes the output then.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;

public class CsvAggregatedConflictsOutputType extends FileBasedGlobalOutputType {

    /**
     * Flat layout: writes each conflict immediately under a fixed three-column header.
     */
    class CsvAggregatedConflictsOutput extends AbstractCsvOutput {

        public CsvAggregatedConflictsOutput(Writer out) {
            super(out, "time", "train", "eventDescription");
        }

        @Subscribe
        public void printLine(TrainConflictEvent ev) {
            double time = ev.getTime();
            SimTrain train = ev.getTrain();
            String eventDescription = ev.getDescription();

            out(time, train.getKey(), eventDescription);
        }

        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }
    }

    /**
     * Grouped layout; the header depends on the data, so it is built at the end, not in the
     * constructor.
     */
    class CsvAggregatedConflictsByTrainOutput extends AbstractCsvOutput {

        /**
         * Linked keys keep trains in the order of their first conflict; list values keep each
         * train's conflicts in arrival order, duplicates included.
         */
        private final Multimap<SimTrain, TrainConflictEvent> eventsByTrainNumber = MultimapBuilder.linkedHashKeys().arrayListValues().build();

        public CsvAggregatedConflictsByTrainOutput(Writer out) {
            // No header is given here, because the column count is unknown until all conflicts are
            // in.
            super(out);
        }

        @Subscribe
        public void addConflict(TrainConflictEvent ev) {
            eventsByTrainNumber.put(ev.getTrain(), ev);
        }

        @Subscribe
        public void end(SimFinishingEvent ev) {
            // Starts at 1, so time1/descr1 exist even when no conflict occurred; the file then
            // holds only the header.
            int maxEvents = 1;
            for (Map.Entry<SimTrain, Collection<TrainConflictEvent>> entry : eventsByTrainNumber.asMap().entrySet()) {
                maxEvents = Math.max(maxEvents, entry.getValue().size());
            }

            // Example: trains with 1 and 3 conflicts give maxEvents 3 and eight columns, trainKey,
            // trainNumber, time1, descr1 to time3, descr3.
            List<String> header = new ArrayList<>(2 + maxEvents * 2);
            header.add("trainKey");
            header.add("trainNumber");
            for (int i = 1; i <= maxEvents; i++) {
                header.add("time" + i);
                header.add("descr" + i);
            }
            out(header);

            for (Map.Entry<SimTrain, Collection<TrainConflictEvent>> entry : eventsByTrainNumber.asMap().entrySet()) {
                SimTrain train = entry.getKey();
                List<String> fields = new ArrayList<>(2 + maxEvents * 2);
                fields.add(train.getKey());
                fields.add(train.getTrainNumber());

                for (TrainConflictEvent trainConflictEvent : entry.getValue()) {
                    fields.add(Double.toString(trainConflictEvent.getTime()));
                    // Description is trimmed, stripped of double quotes and wrapped in quotes, so
                    // embedded commas stay in one cell.
                    fields.add("\"" + trainConflictEvent.getDescription().trim().replace("\"", "") + "\"");
                }

                // Pads short rows; in the example, the train with one conflict gets four empty
                // cells to reach eight.
                while (fields.size() < 2 + (maxEvents * 2)) {
                    fields.add("");
                }
                out(fields);
            }
            super.close();
        }

    }

    /**
     * False by default, which selects the flat layout.
     */
    private boolean groupByTrain;

    public void setGroupByTrain(boolean groupByTrain) {
        this.groupByTrain = groupByTrain;
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            if (groupByTrain) {
                registry.register(new CsvAggregatedConflictsByTrainOutput(createWriter()));
            } else {
                registry.register(new CsvAggregatedConflictsOutput(createWriter()));
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
