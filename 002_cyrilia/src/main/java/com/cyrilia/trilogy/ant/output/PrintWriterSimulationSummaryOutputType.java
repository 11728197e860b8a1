/*
 * Writes a short text report to the configured file once the simulation finishes. The report is
 * headed "Simulation failed" with one line per error when the finished event carries errors, and
 * otherwise "Simulation done" with one line per summary item as name and value.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;

import java.io.IOException;
import java.io.PrintWriter;

import org.openide.util.Lookup;

public class PrintWriterSimulationSummaryOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup lookup) {
        registry.register(new PrintWriterSimulationSummaryOutput());
    }

    class PrintWriterSimulationSummaryOutput {

        @Subscribe
        public void onSimFinished(SimFinishedEvent event) {
            // Try-with-resources closes the writer, which flushes it and finishes any gzip stream.
            // PrintWriter does not throw IOException on writes, so the catch below covers opening
            // the file.
            try (PrintWriter out = createPrintWriter()) {
                if (!event.getErrors().isEmpty()) {
                    out.printf("Simulation failed%n");
                    for (String error : event.getErrors()) {
                        out.printf("  - %s%n", error);
                    }
                } else {
                    out.printf("Simulation done%n");
                    for (SimulationSummaryItemDTO i : event.getSummaryItems()) {
                        out.printf("  - %s: %s%n", i.getDisplayName(), i.getDisplayValue());
                    }
                }
            } catch (IOException ex) {
                // The event handler cannot throw a checked exception, so the failure is rethrown
                // unchecked.
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }
}
