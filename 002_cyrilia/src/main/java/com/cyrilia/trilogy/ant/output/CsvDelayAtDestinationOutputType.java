/*
 * Writes one CSV row per train as it leaves the simulation, giving its arrival delay at the
 * destination entry of its actual course. The single global listener reacts to
 * SimTrainKilledEvent. Unlike the other outputs here, it closes the file on SimFinishingEvent
 * rather than SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvDelayAtDestinationOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar {

    static class CsvDelayAtDestinationOutput extends AbstractCsvOutput {

        public CsvDelayAtDestinationOutput(Writer out) {
            super(out, "trainNumber", "trainDate", "trainKey", "destinationStation", "delay");
        }

        /**
         * Takes the course from the event, so one row is written per kill, in kill order.
         */
        @Subscribe
        public void trainKilled(SimTrainKilledEvent ev) {
            MacroActualTrainCourse course = ev.getCourse();

            MacroTrainActualPathEntry desinationEntry = course.getDestinationEntry();

            // Integer may be null when no delay is known; it is passed to out as is.
            Integer arrivalDelay = desinationEntry.getArrivalDelay();
            String destinationStation = desinationEntry.getStation().getCode();

            out(course.getTrainNumber(), course.getDiscriminator(), course.getKey(), destinationStation, arrivalDelay);
        }

        /**
         * Closes at the finishing stage; trains killed after this point have no row in the file.
         */
        @Subscribe
        public void simFinishing(SimFinishingEvent ev) {
            super.close();
        }

    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvDelayAtDestinationOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
