/*
 * Writes a single CSV for the whole simulation with one row per actual path entry of every train.
 * One listener is registered globally and ignores per-train events. On SimFinishingEvent it pulls
 * the SimulationActualTimetable from the event's lookup and writes all rows in one pass. On
 * SimFinishedEvent it closes the output, so any rows appear only if finishing is published before
 * finished.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.csv.AbstractCsvOutput;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.openide.util.Lookup;

public class CsvAggregatedActualTimetableOutputType extends FileBasedGlobalOutputType {

    static class CsvAggregatedActualTimetableOutput extends AbstractCsvOutput {

        /**
         * Chosen at compile time for getters declared as Integer; null becomes an empty cell,
         * otherwise the seconds value is formatted by SecondsAsTime.
         */
        private static String s(Integer i) {
            if (i == null) {
                return "";
            }
            return SecondsAsTime.toString(i.intValue());
        }

        /**
         * Fallback for every other field type: null becomes "", otherwise toString().
         */
        private static String s(Object o) {
            return Objects.toString(o, "");
        }

        public CsvAggregatedActualTimetableOutput(Writer out) {
            super(out,
                    "trainNumber", "trainDate", "trainKey", "station",
                    "plannedTrack", "actualTrack",
                    "type",
                    "plannedArrival", "actualArrival", "arrivalDelay",
                    "plannedDeparture", "actualDeparture", "departureDelay", "primaryDelay",
                    "plannedStopTime", "actualStopTime", "stopTimeDelay",
                    "plannedRunningTime", "actualRunningTime", "runningTimeDelay");
        }

        @Subscribe
        public void writeTimetable(SimFinishingEvent ev) {
            // The timetable must be present in the event's lookup; a null result fails at the loop
            // below.
            SimulationActualTimetable actualTimetable = ev.lookup(SimulationActualTimetable.class);

            // Courses are written in the order getActualCourses returns them, and each course's
            // entries in path order.
            for (MacroActualTrainCourse actualCourse : actualTimetable.getActualCourses()) {
                String trainNumber = actualCourse.getTrainNumber();
                String discriminator = actualCourse.getDiscriminator();
                String trainKey = actualCourse.getKey();

                // Twenty values match the twenty header names one for one; the discriminator fills
                // the "trainDate" column. Add or reorder a column in both places together.
                for (MacroTrainActualPathEntry entry : actualCourse.getActualPath().getEntries()) {
                    out(trainNumber, discriminator, trainKey,
                            s(entry.getStation().getCode()),
                            s(entry.getPlannedStationTrackName()),
                            s(entry.getActualStationTrackName()),
                            s(entry.getType()),
                            s(entry.getArrivalTime()),
                            s(entry.getActualArrivalTime()),
                            s(entry.getArrivalDelay()),
                            s(entry.getDepartureTime()),
                            s(entry.getActualDepartureTime()),
                            s(entry.getDepartureDelay()),
                            s(entry.getDeparturePrimaryDelay()),
                            s(entry.getStopTime()),
                            s(entry.getActualStopTime()),
                            s(entry.getStopDelay()),
                            s(entry.getRunningTime()),
                            s(entry.getActualRunningTime()),
                            s(entry.getRunningTimeDelay())
                    );
                }
            }
        }

        /**
         * Closing here depends on SimFinishingEvent having already written all rows.
         */
        @Subscribe
        public void end(SimFinishedEvent ev) {
            super.close();
        }
    }

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        try {
            registry.register(new CsvAggregatedActualTimetableOutput(createWriter()));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
