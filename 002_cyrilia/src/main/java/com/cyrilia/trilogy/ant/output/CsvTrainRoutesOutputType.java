/*
 * Traces one train's route reservations and locking-section locks in a single CSV, tagging each
 * row "route_reserved" or "tds_locked". The output is subscribed on the train bus and wrapped by a
 * SimAbortedGuard on the global bus. It closes its file when the train is killed.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteReservedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainRoutesOutputType extends FileBasedTrainOutputType
{    
    static class CsvTrainRouteLockingOutput extends AbstractCsvOutput
    {
        public CsvTrainRouteLockingOutput(Writer out)
        {
            // The itemName column holds a route name on route rows and a section id on lock rows.
            super(out, "time", "event", "itemName", "signalName", "nextSignalName");
        }

        @Subscribe
        public void printLine(SimRouteReservedEvent event)
        {
            double time = event.getTime();
            
            // The signal names are taken from the event itself, not from the route object.
            out(time, "route_reserved", event.getRoute().getName(),
                    event.getStartingSignal().getName(),
                    event.getTargetSignal().getName());
        }

        @Subscribe
        public void printLine(SimLockingSectionLockedEvent event)
        {
            double time = event.getTime();

            // Lock rows have no signals, so both signal columns get empty strings to keep every
            // row at five columns.
            out(time, "tds_locked", event.getLockingSection().getId(), "", "");
        }        

        @Subscribe
        public void closeFile(SimTrainKilledEvent event)
        {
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
            CsvTrainRouteLockingOutput output = new CsvTrainRouteLockingOutput(writer);
            
            globalEventBus.register(new SimAbortedGuard(output));
            trainEventBus.register(output);
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the writer
            // cannot be opened.
            throw new RuntimeException(ex);
        }
    }

}
