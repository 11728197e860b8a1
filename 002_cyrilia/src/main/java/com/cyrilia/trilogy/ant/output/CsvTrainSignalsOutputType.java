/*
 * Writes one CSV row for each signal indication a train receives. Each row combines the signal's
 * identity, the aspect shown, and the speed, acceleration and braking values from the indication.
 * The output registers on the train bus, with a SimAbortedGuard wrapping it on the global bus. It
 * closes its file on either the train's kill event or the end of the simulation.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.TrainSignalInfoEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainSignalsOutputType extends FileBasedTrainOutputType
{

    /**
     * Unlike the other outputs here, this nested class is not static, so each instance holds a
     * reference to its enclosing CsvTrainSignalsOutputType.
     */
    class CsvTrainSignalsOutput extends AbstractCsvOutput
    {
        public CsvTrainSignalsOutput(Writer out)
        {
            super(out, "time", "signalName", "signalType", "signalFunction",
                    "aspectType", "aspectCode", "aspectName",
                    "speedLimitAtSignal",
                    "targetSpeedFromSignal", "targetSpeedFromSight",
                    "accelerationLimit", "approachRed");
        }

        @Subscribe
        public void printLine(TrainSignalInfoEvent event)
        {
            double time = event.getTime();
            SignalIndication signalIndication = event.getSignalIndication();
            SignalAspect signalAspect = event.getSignalAspect();
            SimSignal signal = event.getSignal();

            // Values follow the twelve headers in order. targetSpeedFromSight comes from
            // getTargetSpeedFromSignalSight, and the last column, headed approachRed, takes
            // isBrakingExpected.
            out(time, signal.getName(), signal.getSignalType(), signal.getSignalFunction(), signalAspect.getType(), signalAspect.getCode(), signalAspect.getDisplayName(),
                    signalIndication.getSpeedLimitAtSignal(),
                    signalIndication.getTargetSpeedFromSignal(),
                    signalIndication.getTargetSpeedFromSignalSight(),
                    signalIndication.getAccelerationLimit(),
                    signalIndication.isBrakingExpected());
        }

        @Subscribe
        public void closeFile(SimTrainKilledEvent event)
        {
            super.close();
        }

        @Subscribe
        public void end(SimFinishedEvent event)
        {
            // This is a second close path, reached on SimFinishedEvent, alongside the kill handler
            // above.
            super.close();
        }
    }

    @Override
    public void registerListeners(Train train,
            SimEventsListenerRegistry trainEventBus,
            SimEventsListenerRegistry globalEventBus, Lookup context)
    {
        try
        {
            Writer writer = createWriter(train);
            CsvTrainSignalsOutput output = new CsvTrainSignalsOutput(writer);

            globalEventBus.register(new SimAbortedGuard(output));

            trainEventBus.register(output);
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the writer
            // cannot be created.
            throw new RuntimeException(ex);
        }
    }

}
