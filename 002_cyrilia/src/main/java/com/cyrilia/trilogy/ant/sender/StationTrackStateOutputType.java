/*
 * Provides a state source that turns locking-section events into station track states for the
 * simulation state sink. Each of the four handlers ignores events whose control point reference is
 * null or not a station track reference. Otherwise it reports the locking section as the entity
 * and the control point reference as the key, with a status chosen by the event type. The sink
 * then runs these through its processors into the step update and the current state.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulation.state.StationTrackStateDTO;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StationTrackStateOutputType extends SimulationStateSourceType
{
    @Override
    public SimulationStateSource createSource(SimulationStateSink sink)
    {
        return new StationTrackStateOutput(sink);
    }

    /**
     * Subscribes through the Guava event bus, where the handler invoked depends only on the
     * parameter's event type.
     */
    private static class StationTrackStateOutput extends AbstractSimulationStateSource
    {
        public StationTrackStateOutput(SimulationStateSink sink)
        {
            super(sink);
        }
        
        @Subscribe
        public void stationTrackOccupied(SimLockingSectionOccupiedEvent event)
        {
            OperationControlPointReference ocpReference = event.getOcpReference();
            
            // Occupation reports OCCUPIED with the occupying train's number, or a null number when
            // the event carries no train.
            if (ocpReference != null && ocpReference.isStationTrackReference())
            {
                double time = event.getTime();
                SimLockingSection lockingSection = event.getLockingSection();

                SimTrain simTrain = event.getTrain();
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                updateState(time, lockingSection, ocpReference,
                        new StationTrackStateDTO(StationTrackStateDTO.StationTrackStatus.OCCUPIED, "", trainNumber));
            }
        }
        
        @Subscribe
        public void stationTrackFreed(SimLockingSectionFreedEvent event)
        {
            OperationControlPointReference ocpReference = event.getOcpReference();
            
            if (ocpReference != null && ocpReference.isStationTrackReference())
            {
                double time = event.getTime();
                SimLockingSection lockingSection = event.getLockingSection();

                SimTrain simTrain = event.getTrain();
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                // Freeing a section reports RESERVED, the same status as locking, so the track
                // keeps showing the train until an unlock event reports FREE.
                updateState(time, lockingSection, ocpReference,
                        new StationTrackStateDTO(StationTrackStateDTO.StationTrackStatus.RESERVED, "", trainNumber));
            }
        }
        
        @Subscribe
        public void stationTrackLocked(SimLockingSectionLockedEvent event)
        {
            OperationControlPointReference ocpReference = event.getOcpReference();
            
            if (ocpReference != null && ocpReference.isStationTrackReference())
            {
                double time = event.getTime();
                SimLockingSection lockingSection = event.getLockingSection();

                SimTrain simTrain = event.getTrain();
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                // Locking reports RESERVED together with the locking train's number, or null
                // without a train.
                updateState(time, lockingSection, ocpReference,
                        new StationTrackStateDTO(StationTrackStateDTO.StationTrackStatus.RESERVED, "", trainNumber));
            }
        }
        
        @Subscribe
        public void stationTrackUnlocked(SimLockingSectionUnlockedEvent event)
        {
            OperationControlPointReference ocpReference = event.getOcpReference();
            
            if (ocpReference != null && ocpReference.isStationTrackReference())
            {
                double time = event.getTime();
                SimLockingSection lockingSection = event.getLockingSection();

                // Unlocking reports FREE with an empty train number and does not read the event's
                // train.
                updateState(time, lockingSection, ocpReference,
                        new StationTrackStateDTO(StationTrackStateDTO.StationTrackStatus.FREE, "", ""));
            }
        }
    }
}
