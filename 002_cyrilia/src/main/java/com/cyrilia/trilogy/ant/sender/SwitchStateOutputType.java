/*
 * Provides a state source that reports a switch's state whenever it moves, is locked or is
 * unlocked. All three handlers build the same SwitchStateDTO: the position comes from the event,
 * while movement count, lock flag and owner train number are read from the switch vertex when the
 * event is handled. The vertex is passed as the entity and its reference as the key to the sink,
 * whose processors see it before the value is stored.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SwitchStateDTO;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchLockEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchMovementEvent;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchUnlockEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;

public class SwitchStateOutputType extends SimulationStateSourceType
{
    @Override
    public SimulationStateSource createSource(SimulationStateSink sink)
    {
        return new SwitchStateOutput(sink);
    }

    private static class SwitchStateOutput extends AbstractSimulationStateSource
    {
        public SwitchStateOutput(SimulationStateSink sink)
        {
            super(sink);
        }
        
        @Subscribe
        public void switchMovement(SwitchMovementEvent event)
        {
            double time = event.getTime();
            SwitchSimVertex simVertex = event.getVertex();
            // The vertex's reference is read straight away, so each handled event is expected to
            // carry a vertex.
            SimulationEntityReference vertexReference = simVertex.getReference();
            int movementsCount = simVertex.getMovementsCount();
            updateState(time, simVertex, vertexReference,
                    new SwitchStateDTO(event.getSwitchPosition(), movementsCount, simVertex.isLocked(),
                            simVertex.getOwnerTrainNumber()));
        }
        
        /**
         * The three handlers share one name; the event bus dispatches by parameter type, so a lock
         * event reaches only this overload.
         */
        @Subscribe
        public void switchMovement(SwitchLockEvent event)
        {
            double time = event.getTime();
            SwitchSimVertex simVertex = event.getVertex();
            SimulationEntityReference vertexReference = simVertex.getReference();
            int movementsCount = simVertex.getMovementsCount();
            updateState(time, simVertex, vertexReference,
                    new SwitchStateDTO(event.getSwitchPosition(), movementsCount, simVertex.isLocked(),
                            simVertex.getOwnerTrainNumber()));
        }
        
        /**
         * An unlock event yields the same DTO shape, with the lock flag now taken from the vertex
         * after unlocking.
         */
        @Subscribe
        public void switchMovement(SwitchUnlockEvent event)
        {
            double time = event.getTime();
            SwitchSimVertex simVertex = event.getVertex();
            SimulationEntityReference vertexReference = simVertex.getReference();
            int movementsCount = simVertex.getMovementsCount();
            updateState(time, simVertex, vertexReference,
                    new SwitchStateDTO(event.getSwitchPosition(), movementsCount, simVertex.isLocked(),
                            simVertex.getOwnerTrainNumber()));
        }
    }
}
