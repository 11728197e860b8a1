/*
 * Records, for one train, each lock, unlock, occupy and free of a locking section as one CSV row.
 * Each row carries an event label, the station UUID, the section id and the affected edge keys.
 * registerListeners opens a file for the train and subscribes the output to that train's own event
 * bus. It also registers a SimAbortedGuard wrapping the output on the global bus. The file is
 * closed when the train is killed.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainEdgeLockingOutputType extends FileBasedTrainOutputType
{
    static class CsvTrainEdgeLockingOutput extends AbstractCsvOutput
    {
        public CsvTrainEdgeLockingOutput(Writer out)
        {
            super(out, "time", "event", "stationUUID", "tdsId", "edges");
        }

        /**
         * All four handlers are named printLine; the event bus picks the overload by parameter
         * type, so each event kind maps to one label.
         */
        @Subscribe
        public void printLine(SimLockingSectionLockedEvent event)
        {
            double time = event.getTime();

            // The edge keys are joined with commas into one field: keys a and b give "a,b", and an
            // empty key list gives an empty string.
            out(time, "lock", event.getStationUUID(),
                    event.getLockingSection().getId(),
                    String.join(",", event.getEdgeKeys()));
        }

        @Subscribe
        public void printLine(SimLockingSectionUnlockedEvent event)
        {
            double time = event.getTime();

            out(time, "unlock", event.getStationUUID(),
                    event.getLockingSection().getId(),
                    String.join(",", event.getEdgeKeys()));
        }

        @Subscribe
        public void printLine(SimLockingSectionOccupiedEvent event)
        {
            double time = event.getTime();

            out(time, "occupy", event.getStationUUID(),
                    event.getLockingSection().getId(),
                    String.join(",", event.getEdgeKeys()));
        }

        @Subscribe
        public void printLine(SimLockingSectionFreedEvent event)
        {
            double time = event.getTime();

            out(time, "free", event.getStationUUID(),
                    event.getLockingSection().getId(),
                    String.join(",", event.getEdgeKeys()));
        }

        @Subscribe
        public void closeFile(SimTrainKilledEvent event)
        {
            // Closing on SimTrainKilledEvent ends the file when this train's life ends.
            super.close();
        }

    }

    @Override
    public void registerListeners(Train train,
            SimEventsListenerRegistry trainEventBus,
            SimEventsListenerRegistry globalEventBus, Lookup context)
    {
        try
        {
            Writer writer = createWriter(train);
            CsvTrainEdgeLockingOutput output = new CsvTrainEdgeLockingOutput(writer);

            // The output itself listens only on the train bus; the guard registered here is what
            // receives global-bus events on its behalf.
            globalEventBus.register(new SimAbortedGuard(output));
            trainEventBus.register(output);
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the
            // train's file cannot be created.
            throw new RuntimeException(ex);
        }
    }

}
