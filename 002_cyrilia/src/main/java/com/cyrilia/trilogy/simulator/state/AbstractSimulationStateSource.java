/*
 * Base for state sources that pass what they collect to one sink. registerListeners registers the
 * object itself on the event registry, so subscriber methods in subclasses receive the simulation
 * events. Subclasses report through updateState and removeState. Snapshots, breakpoints and
 * summary items go straight to the sink.
 */
package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationBreakpoint;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationEntityTimeSeriesDTO;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import java.util.Objects;

import org.openide.util.Lookup;

/**
 * Source whose subscriber methods are registered on the simulation events and write to the sink.
 */
public abstract class AbstractSimulationStateSource implements SimulationStateSource, SimulationStateSourceClient {

    private final SimulationStateSink sink;

    protected AbstractSimulationStateSource(SimulationStateSink sink) {
        // A null sink fails at construction rather than at the first event.
        this.sink = Objects.requireNonNull(sink);
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(this);
    }

    /**
     * Protected, so only subclasses push entity states; the arguments reach the sink unchanged.
     */
    protected void updateState(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue) {
        sink.updateState(time, entity, reference, stateValue);
    }

    protected void removeState(SimulationEntityReference reference) {
        sink.removeState(reference);
    }

    @Override
    public void addEntitySnapshot(SimulationEntityReference reference, SimulationEntityTimeSeriesDTO snapshot) {
        sink.addEntitySnapshot(reference, snapshot);
    }

    @Override
    public void addBreakpoint(SimulationBreakpoint breakpoint) {
        sink.addBreakpoint(breakpoint);
    }

    @Override
    public void addSummaryItem(SimulationSummaryItemDTO summaryItem) {
        sink.addSummaryItem(summaryItem);
    }
}
