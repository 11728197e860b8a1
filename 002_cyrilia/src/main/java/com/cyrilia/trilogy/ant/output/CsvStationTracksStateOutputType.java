/*
 * Logs station track state transitions as CSV rows driven by locking-section events. Each handler
 * keeps only events whose operation control point reference exists and points at a station track,
 * then writes time, station code and UUID, track name and UUID, a state label and a train number.
 * Occupied writes "occupied", freed and locked both write "reserved", and unlocked writes "free".
 * The writer is opened at registration and closed on simulation finish.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvStationTracksStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            // A failed writer creation aborts registration with an unchecked exception.
            registry.register(new CsvStationTracksStateOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvStationTracksStateOutput extends AbstractCsvOutput {
        public CsvStationTracksStateOutput(Writer out) {
            // The trackCode column is filled from getStationTrackName, not from a separate code.
            super(out, "time", "stationCode", "stationUUID", "trackCode", "trackUUID", "state", "trainNumber");
        }
        @Subscribe
        public void stationTrackOccupied(SimLockingSectionOccupiedEvent event) {
            OperationControlPointReference ocp = event.getOcpReference();
            // Sections with no control point reference, or not on a station track, produce no row.
            if (ocp != null && ocp.isStationTrackReference()) {
                double time = event.getTime();
                SimTrain simTrain = event.getTrain();
                // An event without a train passes a null train number to out rather than failing.
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                super.out(time, ocp.getCode(), ocp.getUUID(), ocp.getStationTrackName(), ocp.getStationTrackUUID(), "occupied", trainNumber);
            }
        }

        @Subscribe
        public void stationTrackFreed(SimLockingSectionFreedEvent event) {
            OperationControlPointReference ocp = event.getOcpReference();
            if (ocp != null && ocp.isStationTrackReference()) {
                double time = event.getTime();
                SimTrain simTrain = event.getTrain();
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                // Freeing writes "reserved", the same label as locking, so the track stays shown
                // as held until the unlock event writes "free".
                super.out(time, ocp.getCode(), ocp.getUUID(), ocp.getStationTrackName(), ocp.getStationTrackUUID(), "reserved", trainNumber);
            }
        }
        @Subscribe
        public void stationTrackLocked(SimLockingSectionLockedEvent event) {
            OperationControlPointReference ocp = event.getOcpReference();
            if (ocp != null && ocp.isStationTrackReference()) {
                double time = event.getTime();
                SimTrain simTrain = event.getTrain();
                String trainNumber = simTrain == null ? null : simTrain.getTrainNumber();
                // Locking records the train that reserved the track, or null when the event
                // carries none.
                super.out(time, ocp.getCode(), ocp.getUUID(), ocp.getStationTrackName(), ocp.getStationTrackUUID(), "reserved", trainNumber);
            }
        }
        @Subscribe
        public void stationTrackUnlocked(SimLockingSectionUnlockedEvent event) {
            OperationControlPointReference ocp = event.getOcpReference();
            if (ocp != null && ocp.isStationTrackReference()) {
                double time = event.getTime();
                // Unlock events are not asked for a train; the train number cell gets the literal
                // text "null", unlike the other handlers, which pass a null value.
                super.out(time, ocp.getCode(), ocp.getUUID(), ocp.getStationTrackName(), ocp.getStationTrackUUID(), "free", "null");
            }
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            // Closes the file when the simulation finishes.
            super.close();
        }
    }
}
