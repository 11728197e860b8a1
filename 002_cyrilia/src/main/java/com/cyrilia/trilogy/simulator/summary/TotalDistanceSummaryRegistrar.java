/*
 * Adds up the absolute distance each train has covered when it is killed, and reports the sum when
 * the run finishes. The total is passed as a raw double and also as text from
 * MeasureUnitConversion, with "m" as the source unit.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import org.openide.util.Lookup;

public class TotalDistanceSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new TotalDistanceSummary());
    }

    public static class TotalDistanceSummary {

        private double totalDistance = 0;

        @Subscribe
        public final void onTrainKilled(SimTrainKilledEvent evt) {
            // Reads the train's state at the moment it is removed, so a train still running when
            // the run finishes adds nothing.
            totalDistance += evt.getTrain().getCurrentState().getAbsoluteDistance();
        }

        @Subscribe
        public final void onSimulationFinishing(SimFinishingEvent evt) {
            evt.addSummaryItem(SimulationSummaryItemDTO.forDouble("totalDistance", Bundle.totalDistance_DN(), Bundle.totalDistance_SD(), totalDistance, MeasureUnitConversion.toString(totalDistance, "m", "totaldistance")));
        }

    }

}
