/*
 * Writes one CSV row per switch movement: time, model UUID and entity id from the switch's
 * reference, its name, dispatcher station code, new position, train number and the event's reason.
 * The output is registered on the global registry with a writer from the base type and closed when
 * the simulation finishes.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.simulation.state.SimulationVertexReference;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.infrastructure.events.SwitchMovementEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvSwitchesStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            // Writer creation failures surface as unchecked exceptions during registration.
            registry.register(new CsvSwitchesStateOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvSwitchesStateOutput extends AbstractCsvOutput {
        public CsvSwitchesStateOutput(Writer out) {
            super(out, "time", "model", "id", "name", "stationCode", "switchPosition", "trainNumber", "reason");
        }

        @Subscribe
        public void switchMovement(SwitchMovementEvent event) {
            double time = event.getTime();
            SwitchSimVertex vertex = event.getVertex();
            String reason = event.getReason();

            // Model UUID and entity id come from the vertex reference; the switch summary output
            // writes the same pair.
            SimulationVertexReference ref = vertex.getReference();
            String model = ref.getModelUUID();
            long id = ref.getEntityId();
            String name = vertex.getName();

            SimStation dispatcherStation = vertex.getDispatcherStation();
            // A switch without a dispatcher station gets an empty code instead of null.
            String stationCode = dispatcherStation == null ? "" : dispatcherStation.getCode();

            SimTrain train = event.getTrain();
            // A movement not caused by a train gets an empty train number.
            String trainNumber = train == null ? "" : train.getTrainNumber();

            SwitchPosition switchPosition = event.getSwitchPosition();
            // Arguments follow the header order from the constructor.
            super.out(time, model, id, name, stationCode, switchPosition, trainNumber, reason);
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            // Closes the file on simulation finish.
            super.close();
        }
    }
}
