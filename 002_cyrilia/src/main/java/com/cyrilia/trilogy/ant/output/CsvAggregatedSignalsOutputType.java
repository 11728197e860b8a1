/*
 * Logs each signal a train sees to one CSV, one row per TrainSignalInfoEvent, written as the event
 * arrives. A row holds the time and train key, the signal's identity, the displayed aspect and the
 * resulting speed and braking indication. One global listener is registered and closes the file on
 * SimFinishedEvent.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrainSignalInfoEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvAggregatedSignalsOutputType extends FileBasedGlobalOutputType {

    class CsvAggregatedSignalsOutput extends AbstractCsvOutput {

        public CsvAggregatedSignalsOutput(Writer out) {
            // Thirteen columns; the value list in printLine must stay in the same order.
            super(out, "time", "train",
                    "signalName", "signalType", "signalFunction",
                    "aspectType", "aspectCode", "aspectName",
                    "speedLimitAtSignal", "targetSpeedFromSignal", "targetSpeedFromSight",
                    "accelerationLimit", "approachRed");
        }

        @Subscribe
        public void printLine(TrainSignalInfoEvent ev) {
            double time = ev.getTime();
            SimTrain train = ev.getTrain();
            SignalIndication signalIndication = ev.getSignalIndication();
            SignalAspect signalAspect = ev.getSignalAspect();
            SimSignal signal = ev.getSignal();

            // The signal, aspect, indication and train must all be non-null, since each is
            // dereferenced; isBrakingExpected fills the "approachRed" column.
            out(time, train.getKey(),
                    signal.getName(), signal.getSignalType(), signal.getSignalFunction(),
                    signalAspect.getType(), signalAspect.getCode(), signalAspect.getDisplayName(),
                    signalIndication.getSpeedLimitAtSignal(), signalIndication.getTargetSpeedFromSignal(), signalIndication.getTargetSpeedFromSignalSight(),
                    signalIndication.getAccelerationLimit(), signalIndication.isBrakingExpected());
        }

        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }

    }

    /**
     * Failure to open the file is wrapped unchecked, so registration stops at once.
     */
    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvAggregatedSignalsOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
