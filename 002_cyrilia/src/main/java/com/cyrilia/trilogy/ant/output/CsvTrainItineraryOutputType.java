/*
 * Writes a per-train itinerary CSV. Spawning, passing a station axis, stopping at a station and
 * entering a route each add one row. Station rows fill the station columns and leave the route
 * columns empty, and route-entry rows do the reverse, so every row still has all eight columns.
 * Each row carries the simulation time twice: as a raw number, and formatted by SecondsAsTime. The
 * output subscribes to the train bus, a SimAbortedGuard wraps it on the global bus, and the
 * train's kill event closes the file.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainRouteEntryEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawnedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationAxisPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationStopEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainItineraryOutputType extends FileBasedTrainOutputType
{
    static class CsvTrainItineraryOutput extends AbstractCsvOutput
    {
        public CsvTrainItineraryOutput(Writer out)
        {
            // There are eight headers, so every out call below passes eight values in this order.
            super(out, "time", "routeName", "signalName", "nextSignalName",
                    "stationCode", "stationName", "stationTrackCode", "timeISO");
        }

        @Subscribe
        public void printLine(SimTrainSpawnedEvent event)
        {
            double time = event.getTime();
            OperationControlPoint ocp = event.getActualOperationControlPoint();
            // On spawn, the nextSignalName column holds the event's first signal, and the route
            // and signal columns stay empty. The track code is written only when the control point
            // is a MacroStationTrack; any other control point leaves that column empty.
            out(time, "", "", event.getFirstSignal().getName(),
                    ocp.getMacroStation().getCode(),
                    ocp.getMacroStation().getName(),
                    ocp instanceof MacroStationTrack ?
                            ((MacroStationTrack) ocp).getCode() : "",
                    SecondsAsTime.toString(time));
        }

        @Subscribe
        public void printLine(SimTrainStationAxisPassEvent event)
        {
            double time = event.getTime();
            OperationControlPoint ocp = event.getActualOperationControlPoint();
            // An axis pass writes the literal "ref" in the stationTrackCode column instead of a
            // track code, and leaves all signal columns empty.
            out(time, "", "", "",
                    ocp.getMacroStation().getCode(),
                    ocp.getMacroStation().getName(),
                    "ref",
                    SecondsAsTime.toString(time));
        }

        @Subscribe
        public void printLine(SimTrainStationStopEvent event)
        {
            double time = event.getTime();
            OperationControlPoint ocp = event.getActualOperationControlPoint();
            // A stop uses the same track-code rule as spawn, but leaves nextSignalName empty.
            out(time, "", "", "",
                    ocp.getMacroStation().getCode(),
                    ocp.getMacroStation().getName(),
                    ocp instanceof MacroStationTrack ?
                            ((MacroStationTrack) ocp).getCode() : "",
                    SecondsAsTime.toString(time));
        }

        @Subscribe
        public void printLine(SimTrainRouteEntryEvent event)
        {
            double time = event.getTime();

            // A route row takes the route's name and its starting and target signals; the three
            // station columns are empty strings.
            out(time,
                    event.getRoute().getName(),
                    event.getRoute().getStartingSignal().getName(),
                    event.getRoute().getTargetSignal().getName(),
                    "", "", "",
                    SecondsAsTime.toString(time));
        }

        @Subscribe
        public void closeFile(SimTrainKilledEvent event)
        {
            // The file is closed when this train is killed.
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
            CsvTrainItineraryOutput output = new CsvTrainItineraryOutput(writer);

            // The guard on the global bus pairs with the output on the train bus, as in the other
            // per-train outputs here.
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
