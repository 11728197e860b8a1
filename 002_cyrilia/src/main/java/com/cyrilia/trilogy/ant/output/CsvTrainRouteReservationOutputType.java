/*
 * Logs each change of a train's macro reservation as one CSV row. Each row holds the absolute
 * start and end distances, the partial macro distances, and the UUIDs of the tracks under the
 * start and end edges. The output is registered on the train bus with a SimAbortedGuard wrapper on
 * the global bus. Its close handler listens for SimFinishedEvent rather than for a train kill.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainMacroReservationChangedEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainRouteReservationOutputType extends FileBasedTrainOutputType
{
    static class CsvTrainRouteReservationOutput extends AbstractCsvOutput
    {
        public CsvTrainRouteReservationOutput(Writer out)
        {
            super(out, "time", "absoluteStart", "absoluteEnd",
                    "partialStart", "startEdgeUUID",
                    "partialEnd", "endEdgeUUID");
        }

        @Subscribe
        public void printLine(SimTrainMacroReservationChangedEvent event)
        {
            double time = event.getTime();
            // Each partial distance is followed by the UUID of its edge's track, matching the
            // header order start-then-end.
            out(time, event.getStartAbsoluteDistance(),
                    event.getEndAbsoluteDistance(),
                    event.getStartPartialMacroDistance(),
                    event.getStartEdge().getTrack().getUUID(),
                    event.getEndPartialMacroDistance(),
                    event.getEndEdge().getTrack().getUUID());
        }

        @Subscribe
        public void closeFile(SimFinishedEvent event)
        {
            // Closing is keyed to SimFinishedEvent, not to SimTrainKilledEvent as in the other
            // per-train outputs here.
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
            CsvTrainRouteReservationOutput output = new CsvTrainRouteReservationOutput(writer);

            globalEventBus.register(new SimAbortedGuard(output));

            trainEventBus.register(output);
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the file
            // cannot be created.
            throw new RuntimeException(ex);
        }
    }

}
