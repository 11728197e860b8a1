/*
 * Writes one CSV row for each state change of every locking section in the simulation, all into a
 * single global file, and closes that file when the simulation finishes. registerListeners builds
 * the writer, wraps it in the nested CSV output and registers that output on the given registry.
 * From then on, @Subscribe dispatch drives the four state handlers and the closing handler.
 * Occupying a section is written as "occupied", freeing and locking are both written as
 * "reserved", and unlocking is written as "free". The train number column is blank when the event
 * carries no train.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionFreedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionLockedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionOccupiedEvent;
import com.cyrilia.trilogy.simulator.interlocking.events.SimLockingSectionUnlockedEvent;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainDetectionSectionsStateOutputType extends FileBasedGlobalOutputType implements SimEventsListenerRegistrar
{
    static class CsvTrainDetectionSectionsStateOutput extends AbstractCsvOutput
    {
        public CsvTrainDetectionSectionsStateOutput(Writer out)
        {
            // These headers fix the order of values that every out call must pass: time, section
            // name, state label, train number.
            super(out, "time", "sectionName", "state", "trainNumber");
        }

        @Subscribe
        public void stationTrackOccupied(SimLockingSectionOccupiedEvent event)
        {
            double time = event.getTime();
            SimTrain simTrain = event.getTrain();
            SimLockingSection lockingSection = event.getLockingSection();

            String lockingSectionName = lockingSection.getName();
            // An event may carry no train; Strings.nullToEmpty below then turns the null into "",
            // so the trainNumber column holds an empty string.
            String trainNumber = simTrain == null ? null : simTrain
                    .getTrainNumber();
            super.out(time, lockingSectionName, "occupied", Strings.nullToEmpty(trainNumber));
        }

        @Subscribe
        public void stationTrackFreed(SimLockingSectionFreedEvent event)
        {
            double time = event.getTime();
            SimTrain simTrain = event.getTrain();
            SimLockingSection lockingSection = event.getLockingSection();

            String lockingSectionName = lockingSection.getName();
            String trainNumber = simTrain == null ? null : simTrain
                    .getTrainNumber();
            // A freed section gets the same "reserved" label that the lock handler writes, so
            // these two events look the same in the state column.
            super.out(time, lockingSectionName, "reserved", Strings.nullToEmpty(trainNumber));
        }

        @Subscribe
        public void stationTrackLocked(SimLockingSectionLockedEvent event)
        {
            double time = event.getTime();
            SimTrain simTrain = event.getTrain();
            SimLockingSection lockingSection = event.getLockingSection();

            String lockingSectionName = lockingSection.getName();
            String trainNumber = simTrain == null ? null : simTrain
                    .getTrainNumber();
            super.out(time, lockingSectionName, "reserved", Strings.nullToEmpty(trainNumber));
        }

        @Subscribe
        public void stationTrackUnlocked(SimLockingSectionUnlockedEvent event)
        {
            double time = event.getTime();
            SimTrain simTrain = event.getTrain();
            SimLockingSection lockingSection = event.getLockingSection();

            String lockingSectionName = lockingSection.getName();
            String trainNumber = simTrain == null ? null : simTrain
                    .getTrainNumber();
            // Unlocking is the only event written with the "free" label.
            super.out(time, lockingSectionName, "free", Strings.nullToEmpty(trainNumber));
        }

        @Subscribe
        public void end(SimFinishedEvent event)
        {
            // Closing on SimFinishedEvent ties the file's lifetime to the whole run rather than to
            // any one train.
            super.close();
        }

    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context)
    {
        try
        {
            // Each call to registerListeners creates a new writer and a new output.
            registry.register(new CsvTrainDetectionSectionsStateOutput(createWriter()));
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the writer
            // cannot be created.
            throw new RuntimeException(ex);
        }
    }

}
