/*
 * Writes one indented XML file per simulated train, holding that train's actual course, when the
 * simulator reports the train killed. registerListeners runs for each train and puts a fresh
 * listener on that train's own registry; parentRegistry and context go unused. On the event, the
 * listener looks up the regulations and macro objects in the Ant project by the names given to the
 * two setters. It builds an XStream serializer with both objects as context and streams the course
 * into the writer that createWriter opens for the train.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.openide.util.Lookup;

public class ActualTimetableSimulationOutputType extends FileBasedTrainOutputType {

    /**
     * Inner, not static, so it can reach the enclosing task's project and the two reference names.
     */
    private class ActualTimetableSimulationOutput {

        @Subscribe
        public void writeActualTimetable(SimTrainKilledEvent ev) {
            MacroActualTrainCourse course = ev.getCourse();

            // References are resolved when each event arrives, not at registration, so both must
            // exist in the project by the time any train is killed; the casts fail if a name
            // points to an object of another type.
            Regulations regulations = (Regulations) ActualTimetableSimulationOutputType.this.getProject().getReference(regulationsReference);
            Macro macro = (Macro) ActualTimetableSimulationOutputType.this.getProject().getReference(macroReference);

            // A new serializer is built for every killed train; macro and regulations go in as
            // context next to the train MIME types.
            XStream trainSerializer = XStreamConfigurationSupport.builder()
                    .withMimeTypes(MacroTrain.MIME_TYPES)
                    .withContext(macro)
                    .withContext(regulations)
                    .withClassLoader(getClass().getClassLoader())
                    .indent()
                    .build();

            // try-with-resources closes the per-train writer even when toXML throws.
            try (Writer writer = createWriter(ev.getTrain())) {
                trainSerializer.toXML(course, writer);
            } catch (IOException ex) {
                // I/O failure is rethrown as Ant's BuildException, unchecked, so it can leave the
                // subscriber method.
                throw new BuildException(ex);
            }
        }
    }

    private String regulationsReference, macroReference;

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    @Override
    public void registerListeners(Train train,
            SimEventsListenerRegistry registry,
            SimEventsListenerRegistry parentRegistry,
            Lookup context) {

        // Each train gets its own listener instance, which only ever sees events from that train's
        // registry.
        ActualTimetableSimulationOutput output = new ActualTimetableSimulationOutput();
        registry.register(output);
    }

}
