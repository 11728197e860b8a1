/*
 * Writes one CSV file per train containing its actual timetable. registerListeners creates a
 * writer for the train, registers the output on the train's own event bus and registers it again,
 * wrapped in SimAbortedGuard, on the global bus. When the train is killed, each entry of its
 * actual path becomes a row of planned and actual values and delays, and the file is closed. A
 * SimFinishedEvent also closes the file.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.openide.util.Lookup;

public class CsvTrainActualTimetableOutputType extends FileBasedTrainOutputType {

    @Override
    public void registerListeners(Train train,
                                  SimEventsListenerRegistry trainEventBus,
                                  SimEventsListenerRegistry globalEventBus,
                                  Lookup context) {
        try {
            Writer writer = createWriter(train);
            CsvActualTimetableOutput output = new CsvActualTimetableOutput(writer);
            // The output itself listens only on the train bus; the global bus receives it wrapped
            // in SimAbortedGuard.
            globalEventBus.register(new SimAbortedGuard(output));
            trainEventBus.register(output);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    static class CsvActualTimetableOutput extends AbstractCsvOutput {
        public CsvActualTimetableOutput(Writer out) {
            super(out, "station", "plannedTrack", "actualTrack",
                    "type",
                    "plannedArrival", "actualArrival", "arrivalDelay",
                    "plannedDeparture", "actualDeparture", "departureDelay",
                    "primaryDelay",
                    "plannedStopTime", "actualStopTime", "stopTimeDelay",
                    "plannedRunningTime", "actualRunningTime", "runningTimeDelay");
        }

        @Subscribe
        public void writeTrain(SimTrainKilledEvent event) {
            // The whole path is written in one pass when the train is killed, so rows appear only
            // after the train's run ends.
            for (MacroTrainActualPathEntry e : event.getCourse().getActualPath().getEntries()) {
                // Overloads are chosen by each getter's declared type: Integer values become time
                // text, and all others go through toString.
                super.out(
                        s(e.getStationCode()),
                        s(e.getPlannedStationTrackName()),
                        s(e.getActualStationTrackName()),
                        s(e.getType()),
                        s(e.getArrivalTime()),
                        s(e.getActualArrivalTime()),
                        s(e.getArrivalDelay()),
                        s(e.getDepartureTime()),
                        s(e.getActualDepartureTime()),
                        s(e.getDepartureDelay()),
                        s(e.getDeparturePrimaryDelay()),
                        s(e.getStopTime()),
                        s(e.getActualStopTime()),
                        s(e.getStopDelay()),
                        s(e.getRunningTime()),
                        s(e.getActualRunningTime()),
                        s(e.getRunningTimeDelay())
                );
            }
            // end also calls close on simulation finish, so a train that is never killed still has
            // its file closed.
            super.close();
        }

        /**
         * Integer seconds are formatted by SecondsAsTime, and null gives an empty cell.
         */
        private static String s(Integer i) {
            if (i == null) {
                return "";
            } else {
                return SecondsAsTime.toString(i);
            }
        }

        /**
         * Any other value is written with toString, and null gives an empty cell.
         */
        private static String s(Object o) {
            return Objects.toString(o, "");
        }

        @Subscribe
        public void end(SimFinishedEvent event) {
            super.close();
        }
    }
}
