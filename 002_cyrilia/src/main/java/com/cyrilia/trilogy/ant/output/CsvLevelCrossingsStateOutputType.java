/*
 * Logs the state changes of level crossings to one CSV, one row per event as it arrives. Five
 * overloads of levelCrossingEvent catch the start and end of the closing sequence, the start and
 * end of the opening sequence, and a train crossing. The subscriber calls the overload that
 * matches each event's class. The one global listener closes the file on SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingClosureSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceCompletedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingOpeningSequenceStartedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingTrainCrossedEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvLevelCrossingsStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    /**
     * Each closure or opening cycle gives four rows, closing, closed, opening and open, with
     * crossed rows wherever trains pass.
     */
    static class CsvLevelCrossingsStateOutput extends AbstractCsvOutput {

        public CsvLevelCrossingsStateOutput(Writer out) {
            super(out, "time", "levelCrossing", "train", "state");
        }

        /**
         * Overloads share a name; dispatch relies on the parameter type, not the method name.
         */
        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingClosureSequenceStartedEvent ev) {
            // State rows have no train, so null fills the train column.
            super.out(ev.getTime(), ev.getLevelCrossing().getName(), null, "closing");
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingClosureSequenceCompletedEvent ev) {
            super.out(ev.getTime(), ev.getLevelCrossing().getName(), null, "closed");
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingOpeningSequenceStartedEvent ev) {
            super.out(ev.getTime(), ev.getLevelCrossing().getName(), null, "opening");
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingOpeningSequenceCompletedEvent ev) {
            super.out(ev.getTime(), ev.getLevelCrossing().getName(), null, "open");
        }

        @Subscribe
        public void levelCrossingEvent(SimLevelCrossingTrainCrossedEvent ev) {
            // Passes the train object itself, not its key as the other outputs do, so the cell is
            // whatever out makes of that object.
            super.out(ev.getTime(), ev.getLevelCrossing().getName(), ev.getTrain(), "crossed");
        }

        /**
         * Close here, as crossing events can arrive until the simulation finishes.
         */
        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }

    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvLevelCrossingsStateOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
