/*
 * Base for summaries that gather per-train figures during a run and publish them at the end. Its
 * two final Guava event handlers pass a killed train's course to onTrainEnd and, on the finishing
 * event, give subclasses that event's addSummaryItem as a consumer, so subclasses never handle
 * events themselves.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.util.function.Consumer;

public abstract class AbstractDelaySummary {

    @Subscribe
    public final void onTrainKilled(SimTrainKilledEvent evt) {
        MacroActualTrainCourse course = evt.getCourse();
        onTrainEnd(course);
    }

    @Subscribe
    public final void onSimulationFinishing(SimFinishingEvent evt) {
        // The method reference is bound to this event, so items given to the consumer go onto the
        // finishing event being handled.
        onSimulationEnd(evt::addSummaryItem);
    }

    protected abstract void onTrainEnd(MacroActualTrainCourse course);

    protected abstract void onSimulationEnd(Consumer<SimulationSummaryItemDTO> summary);

}
