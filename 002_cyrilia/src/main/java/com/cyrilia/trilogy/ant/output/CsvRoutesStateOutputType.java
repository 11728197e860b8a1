/*
 * Logs every route state change to one CSV, one row per SimRouteStateChangedEvent as it arrives. A
 * row holds the time, the route's reference key and name, the new state and the train number. The
 * one global listener closes the file on SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteStateChangedEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvRoutesStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    static class CsvRoutesStateOutput extends AbstractCsvOutput {

        public CsvRoutesStateOutput(Writer out) {
            super(out, "time", "routeId", "routeName", "state", "trainNumber");
        }

        @Subscribe
        public void routeStateChanged(SimRouteStateChangedEvent ev) {
            // Only the new state is recorded; the previous one can be read from the route's prior
            // row.
            double time = ev.getTime();
            SimRoute simRoute = ev.getRoute();
            SimRoute.State newState = ev.getNewState();
            String trainNumber = ev.getTrainNumber();

            // The train number is coalesced to "", so state changes without a train give an empty
            // cell.
            out(time, simRoute.getReference().getKey(), simRoute.getName(), newState, ObjectUtils.coalesce(trainNumber, ""));
        }

        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }

    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvRoutesStateOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
