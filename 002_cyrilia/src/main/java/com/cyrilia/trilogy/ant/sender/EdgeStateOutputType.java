/*
 * Reports the state of track edges to a simulation state sink by listening to simulator events.
 * Occupying an edge marks it OCCUPIED, freeing an edge or locking a section marks the edges
 * RESERVED, and unlocking a section marks its edges FREE. Each report carries a per-edge count of
 * occupations, kept in a map owned by the source instance, so counts keep growing for as long as
 * that instance lives.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.EdgeStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulator.infrastructure.SimEdge;
import com.cyrilia.trilogy.simulator.infrastructure.events.SimEdgeFreeEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SimEdgeOccupyEvent;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EdgeStateOutputType extends SimulationStateSourceType {

    @Override
    public SimulationStateSource createSource(SimulationStateSink sink) {
        return new EdgeStateOutput(sink);
    }

    private static class EdgeStateOutput extends AbstractSimulationStateSource {

        public EdgeStateOutput(SimulationStateSink sink) {
            super(sink);
        }

        /**
         * Occupation count per edge reference. AtomicInteger serves as a mutable holder, so a
         * count is bumped in place without putting it back into the map.
         */
        private final Map<SimulationEntityReference, AtomicInteger> counter = new HashMap<>();

        @Subscribe
        public void edgeOccupy(SimEdgeOccupyEvent event) {
            double time = event.getTime();
            SimEdge edge = event.getSimEdge();
            SimulationEntityReference edgeReference = edge.getReference();
            // Only occupation increments the count: the first occupation of an edge reports 1, the
            // second 2, and so on.
            int occupationsCount = counter.computeIfAbsent(edgeReference, t -> new AtomicInteger()).incrementAndGet();
            updateState(time, edge, edgeReference, new EdgeStateDTO(EdgeStateDTO.EdgeStatus.OCCUPIED, occupationsCount, event.getTrainNumber()));
        }

        @Subscribe
        public void edgeFree(SimEdgeFreeEvent event) {
            double time = event.getTime();
            SimEdge edge = event.getSimEdge();
            SimulationEntityReference edgeReference = edge.getReference();
            // Freeing reads the count without changing it and reports RESERVED, not FREE; an edge
            // only turns FREE when its section is unlocked.
            int occupationsCount = counter.computeIfAbsent(edgeReference, t -> new AtomicInteger()).get();
            updateState(time, edge, edgeReference, new EdgeStateDTO(EdgeStateDTO.EdgeStatus.RESERVED, occupationsCount, event.getTrainNumber()));
        }

        @Subscribe
        public void edgeLocked(SimLockingSectionLockedEvent event) {
            double time = event.getTime();
            SimLockingSection lockingSection = event.getLockingSection();
            for (SimEdge edge : lockingSection.getEdges()) {
                SimulationEntityReference edgeReference = edge.getReference();
                // computeIfAbsent also registers edges that were never occupied, so they report a
                // count of 0.
                int occupationsCount = counter.computeIfAbsent(edgeReference, t -> new AtomicInteger()).get();
                updateState(time, edge, edgeReference, new EdgeStateDTO(EdgeStateDTO.EdgeStatus.RESERVED, occupationsCount, event.getTrainNumber()));
            }
        }

        @Subscribe
        public void edgeUnlocked(SimLockingSectionUnlockedEvent event) {
            double time = event.getTime();
            SimLockingSection lockingSection = event.getLockingSection();
            for (SimEdge edge : lockingSection.getEdges()) {
                SimulationEntityReference edgeReference = edge.getReference();
                int occupationsCount = counter.computeIfAbsent(edgeReference, t -> new AtomicInteger()).get();
                // No train number is attached once the section is unlocked.
                updateState(time, edge, edgeReference, new EdgeStateDTO(EdgeStateDTO.EdgeStatus.FREE, occupationsCount, null));
            }
        }

    }

}
