/*
 * Writes a per-train conflict log in which each TrainConflictEvent on the train's bus becomes a
 * row of time and description. Registration follows the same scheme as the actual-timetable
 * output: the output is registered on the train bus and, wrapped in SimAbortedGuard, on the global
 * bus. The file is closed when the train is killed and also when the simulation finishes.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainConflictsOutputType extends FileBasedTrainOutputType {

    @Override
    public void registerListeners(Train train,
                                  SimEventsListenerRegistry trainEventBus,
                                  SimEventsListenerRegistry globalEventBus,
                                  Lookup context) {
        try {
            Writer writer = createWriter(train);
            CsvTrainConflictsOutput output = new CsvTrainConflictsOutput(writer);
            // The global bus receives only the guard wrapping this output; conflict rows come from
            // the train bus.
            globalEventBus.register(new SimAbortedGuard(output));
            trainEventBus.register(output);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    class CsvTrainConflictsOutput extends AbstractCsvOutput {

        public CsvTrainConflictsOutput(Writer out) {
            super(out, "time", "eventDescription");
        }

        @Subscribe
        public void printLine(TrainConflictEvent event) {
            double time = event.getTime();
            String eventDescription = event.getDescription();
            // Rows are written in event arrival order, with the raw double time.
            super.out(time, eventDescription);
        }

        @Subscribe
        public void closeFile(SimTrainKilledEvent event) {
            // A killed train ends its conflict log here.
            super.close();
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            // Also closes when the simulation finishes, which covers trains that were still
            // running.
            super.close();
        }
    }
}
