/*
 * Writes a CSV row each time a simulated signal is created or changes aspect. registerListeners
 * opens a writer through the file-based base type and registers a CsvSignalsStateOutput on the
 * registry, whose @Subscribe methods then receive simulation events. Creation rows carry time 0
 * and the signal's current aspect, while aspect-change rows carry the event time and the new
 * aspect. Both kinds of row share one column layout, and the writer is closed when the simulation
 * finishes.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.simulation.state.SignalStateDTO;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.factory.events.SimEntityCreatedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimSignalAspectChangedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvSignalsStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        // A failure to open the output file is rethrown unchecked, so registration fails instead
        // of the simulation running without this output.
        try {
            registry.register(new CsvSignalsStateOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvSignalsStateOutput extends AbstractCsvOutput {
        public CsvSignalsStateOutput(Writer out) {
            // The column order here must match the argument order of both out calls below: time,
            // id, name, derived status, aspect code, km point, track code.
            super(out, "time", "signalId", "signalName", "state", "aspect", "kmPoint", "stationTrackCode");
        }

        @Subscribe
        public void onAspectChanged(SimSignalAspectChangedEvent event) {
            double time = event.getTime();
            SimSignal signal = event.getSignal();
            SignalAspect aspect = event.getAspect();
            SimulationSignalReference reference = signal.getReference();
            // The status column is derived from the aspect by getStatusFromAspect and the aspect
            // column holds its code; a missing km point becomes an empty cell.
            super.out(time, signal.getReference().getKey(), signal.getName(),
                    getStatusFromAspect(aspect), aspect.getCode(),
                    formatKmPoint(reference.getKmPoint()), reference.getStationTrackCode());
        }

        @Subscribe
        public void onEntityCreated(SimEntityCreatedEvent event) {
            // Only signals are logged and other created entities are ignored; these rows always
            // use time 0 rather than any time from the event.
            if (event.getOut() instanceof SimSignal) {
                SimSignal signal = (SimSignal) event.getOut();
                SignalAspect aspect = signal.getAspect();
                SimulationSignalReference reference = signal.getReference();
                super.out(0D, signal.getReference().getKey(), signal.getName(),
                        getStatusFromAspect(aspect), aspect.getCode(),
                        formatKmPoint(reference.getKmPoint()), reference.getStationTrackCode());
            }
        }

        /**
         * Converts a km point given in metres to km-point text through the default converter; null
         * yields an empty cell instead of a failure.
         */
        private String formatKmPoint(Double kmPoint) {
            if (kmPoint == null) {
                return "";
            }
            return MeasureUnitConversion.getDefault().editingText(kmPoint, "m", "kmpoint");
        }

        /**
         * Closes the writer on simulation finish without checking whether the run succeeded.
         */
        @Subscribe
        public void end(SimFinishedEvent event) {
            super.close();
        }

        /**
         * The checks run in order, so stop wins: an aspect flagged both stop and approach gives
         * CLOSED. Approach or advanced approach gives WARNING, and any other aspect gives OPEN.
         */
        private SignalStateDTO.SignalStatus getStatusFromAspect(SignalAspect aspect) {
            if (aspect.isStopAspect()) {
                return SignalStateDTO.SignalStatus.CLOSED;
            }
            if (aspect.isApproachAspect() || aspect.isAdvancedApproachAspect()) {
                return SignalStateDTO.SignalStatus.WARNING;
            }
            return SignalStateDTO.SignalStatus.OPEN;
        }
    }
}
