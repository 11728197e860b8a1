/*
 * Writes one CSV row per simulation step of a train. Each row combines the step's dynamics (speed,
 * acceleration, efforts, power, resistance, distance) with values looked up from the train:
 * altitude, the first path edge's gradient, speed limit, radius and name, the current macro edge
 * and its line, the kilometre point, and the stopping distance. Station-axis and signal-pass
 * events only store a station code or signal name. The next step row writes those values and then
 * clears them, so each appears on at most one row, and a later pass before that step overwrites an
 * earlier one. The output listens on the train bus, is wrapped by a SimAbortedGuard on the global
 * bus, and closes on the train's kill.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.train.AltitudeProvider;
import com.cyrilia.trilogy.simulator.train.FirstEdgeProvider;
import com.cyrilia.trilogy.simulator.train.MacroEdgeProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.StoppingDistance;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSignalPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStationAxisPassEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainStepEvent;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.io.IOException;
import java.io.Writer;

import org.openide.util.Lookup;

public class CsvTrainStepsOutputType extends FileBasedTrainOutputType
{
    static class CsvTrainStepsOutput extends AbstractCsvOutput
    {
        /**
         * Station code from the latest axis pass, held until the next step row writes it; null
         * when there is none pending.
         */
        private String stationCode;
        /**
         * Signal name pending for the next step row, set and cleared the same way as stationCode.
         */
        private String signalName;

        public CsvTrainStepsOutput(Writer out)
        {
            super(out, "time", "speed", "acceleration", "tractiveEffort",
                    "mechanicalPower",
                    "brakingEffort", "totalResistance", "totalDistance",
                    "stoppingDistance",
                    "gradient", "maxSpeed", "altitude",
                    "partialDistance", "edgeUUID", "lineName", "kmPoint",
                    "curvature", "edgeName", "stationCode", "signalName");
        }

        @Subscribe
        public void stationAxisPass(SimTrainStationAxisPassEvent event)
        {
            this.stationCode = event.getStationCode();
        }

        @Subscribe
        public void signalPass(SimTrainSignalPassEvent event)
        {
            this.signalName = event.getSignalName();
        }

        @Subscribe
        public void printLine(SimTrainStepEvent event)
        {
            double time = event.getTime();
            Step step = event.getStep();

            SimTrain simTrain = event.getTrain();
            // The per-step values come from capability objects that the train provides through
            // lookup.
            AltitudeProvider altitudeProvider = simTrain.lookup(
                    AltitudeProvider.class);
            FirstEdgeProvider firstEdgeProvider = event.getTrain().lookup(
                    FirstEdgeProvider.class);
            
            double altitude = altitudeProvider.getAltitude();
            
            SimTrainPathEdge firstEdge = firstEdgeProvider.firstEdge();
            
            double maxSpeed = firstEdge.getMaxTrainSpeed();

            MacroEdgeProvider macroEdgeProvider = event.getTrain().lookup(
                    MacroEdgeProvider.class);
            MicroTrainPathEdge edge = macroEdgeProvider.getEdge();

            // The step's absolute distance minus the macro edge's start distance gives the micro
            // offset into that edge, which convertMicroToMacro then maps. For example, absolute
            // 1500 with an edge start of 1200 converts an offset of 300.
            double partialDistance = edge.convertMicroToMacro(
                    step.getAbsoluteDistance() - macroEdgeProvider.
                            getEdgeStartDistance());
            
            // The third argument, 0.0, is the fallback passed to lookupApply for a train that has
            // no StoppingDistance.
            double stoppingDistance = simTrain.lookupApply(
                    StoppingDistance.class, s -> s.calculate(), 0.0);
            
            double mechanicalPower = step.getMechanicalPower();
            
            String lineName = edge.getMacroLine().getName();
            
            // kmPoint is a boxed Double that may be null; in that case the row gets an empty
            // string instead.
            Double kmPoint = firstEdgeProvider.kmPoint();
            
            // The curvature column takes the first edge's radius as is.
            double curvature = firstEdge.getRadius();
            
            String edgeName = firstEdge.getName();

            // Speed and maximum speed are multiplied by 3.6, the metres-per-second to
            // kilometres-per-hour factor, so 25 becomes 90. The other columns are written as
            // returned.
            out(time,
                    step.getSpeed() * 3.6,
                    step.getAcceleration(),
                    step.getTotalTractiveEffort(),
                    mechanicalPower,
                    step.getTotalBrakingEffort(),
                    step.getTotalResistance(),
                    step.getAbsoluteDistance(),
                    stoppingDistance,
                    firstEdge.getGradient(),
                    maxSpeed * 3.6,
                    altitude,
                    partialDistance,
                    edge.getTrack().getUUID(),
                    lineName,
                    kmPoint == null ? "" : kmPoint,
                    curvature,
                    edgeName,
                    this.stationCode,
                    this.signalName);

            // Clearing here leaves the station and signal columns empty on later steps until
            // another pass event sets them again.
            this.stationCode = null;
            this.signalName = null;
        }

        @Subscribe
        public void closeFile(SimTrainKilledEvent event)
        {
            // The file is closed when this train is killed.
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
            CsvTrainStepsOutput output = new CsvTrainStepsOutput(writer);

            // The guard on the global bus pairs with the output registered on this train's bus.
            globalEventBus.register(new SimAbortedGuard(output));
            trainEventBus.register(output);
        }
        catch (IOException ex)
        {
            // The checked IOException is rethrown unchecked, so registration fails when the
            // train's file cannot be created.
            throw new RuntimeException(ex);
        }
    }

}
