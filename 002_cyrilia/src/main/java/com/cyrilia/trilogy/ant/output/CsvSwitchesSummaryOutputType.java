/*
 * Produces a per-switch summary at the end of a simulation. Switch vertices are collected as
 * creation events arrive, and on simulation finish, if the run was successful, one row per
 * collected switch is written. Each row holds the switch's movement count and its total, straight
 * and diverging train pass counts, read from the vertex. The writer is closed on finish whether or
 * not the run succeeded.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulation.state.SimulationVertexReference;
import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.factory.events.SimEntityCreatedEvent;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class CsvSwitchesSummaryOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvSwitchesSummaryOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    class CsvSwitchesSummaryOutput extends AbstractCsvOutput {
        public CsvSwitchesSummaryOutput(Writer out) {
            super(out, "model", "id", "name", "stationCode", "movements", "trains", "trainsStraight", "trainsDiverging");
        }

        /**
         * A HashSet stores a vertex created twice only once, by its equals, and its iteration
         * order, and thus the row order, is unspecified.
         */
        private final Set<SwitchSimVertex> vertices = new HashSet<>();

        @Subscribe
        public void onEntityCreated(SimEntityCreatedEvent event) {
            SimEntity entity = event.getOut();
            // Only switch vertices are collected; all other created entities are ignored.
            if (entity instanceof SwitchSimVertex) {
                vertices.add((SwitchSimVertex) entity);
            }
        }

        @Subscribe
        public void onSimFinished(SimFinishedEvent event) {
            // Counters are read only after finish, so they hold final totals; an unsuccessful run
            // writes no data rows.
            if (event.isSuccessful()) {
                for (SwitchSimVertex vertex : vertices) {
                    SimulationVertexReference ref = vertex.getReference();
                    String model = ref.getModelUUID();
                    long id = ref.getEntityId();
                    String name = vertex.getName();

                    SimStation dispatcherStation = vertex.getDispatcherStation();
                    String stationCode = dispatcherStation == null ? "" : dispatcherStation.getCode();

                    // Columns follow the header: identity and station first, then the four counts
                    // from the vertex.
                    super.out(model, id, name, stationCode,
                            vertex.getMovementsCount(),
                            vertex.getTrainPassCount(),
                            vertex.getTrainPassStraightCount(),
                            vertex.getTrainPassDiverginCount());
                }
            }
            // Runs outside the success check so the file is closed in both cases.
            super.close();
        }
    }
}
