/*
 * Builds a SimulationActualTimetable from a planned SimulationTimetable. Each planned course is
 * turned into an RTCMacroActualTrainCourse and added to a new SimulationActualTimetableImpl that
 * shares the planned timetable's index. Each converted course's path maps the planned path entry
 * by entry to RTCMacroTrainActualPathEntry, whose time and delay accessors return fixed values
 * instead of anything copied.
 */
package com.cyrilia.trilogy.simulation;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;

/**
 * Creates a {@link SimulationActualTimetable} holding one {@link RTCMacroActualTrainCourse} for each
 * course of the given {@link SimulationTimetable}.
 */
public class RTCSimulationTimetableFactory implements SimulationActualTimetableFactory {

    @Override
    public SimulationActualTimetable create(SimulationTimetable simulationTimetable) {
        // Shares the index object of the planned timetable. Only getCourses is iterated below;
        // getDisabledCourses is not read.
        SimulationActualTimetableImpl actualTimetable =
                new SimulationActualTimetableImpl(simulationTimetable.getTimetableIndex());

        for (MacroTrainCourse course : simulationTimetable.getCourses()) {
            MacroActualTrainCourse actualCourse = new RTCMacroActualTrainCourse(course);
            actualTimetable.addCourse(actualCourse);
        }

        return actualTimetable;
    }

    /**
     * A {@link MacroActualTrainCourse} whose path consists of {@link RTCMacroTrainActualPathEntry} entries
     * built from the planned course's path entries.
     */
    public static class RTCMacroActualTrainCourse extends MacroActualTrainCourse {

        public RTCMacroActualTrainCourse(MacroTrainCourse copyFrom) {
            // The planned course goes to the super constructor together with its path transformed
            // by a function that builds one RTCMacroTrainActualPathEntry per entry through the
            // MacroTrainPathEntry constructor.
            super(copyFrom, copyFrom.getTrainPath().transform(t -> new RTCMacroTrainActualPathEntry(t)));
        }
    }

    /**
     * A {@link MacroTrainActualPathEntry} reporting zero for all its times and delays,
     * and no running time.
     */
    public static class RTCMacroTrainActualPathEntry extends MacroTrainActualPathEntry {

        public RTCMacroTrainActualPathEntry(MacroTrainPathEntry copyFrom) {
            super(copyFrom);
        }

        public RTCMacroTrainActualPathEntry(MacroTrainActualPathEntry copyFrom) {
            super(copyFrom);
        }

        // ------------------------------------------------------------------
        // Core time accessors
        // ------------------------------------------------------------------

        @Override public Integer getSpawnTime() {
            // Every time accessor ignores the copied entry and returns 0, so for any stop the
            // arrival and departure both read 0 and their difference is 0.
            return 0;
        }

        @Override public Integer getDepartureTime() {
            return 0;
        }

        @Override public Integer getArrivalTime() {
            return 0;
        }

        /**
         * Running time is the only accessor reporting null instead of 0; unboxing it to int throws
         * a NullPointerException.
         */
        @Override public Integer getRunningTime() {
            return null;
        }

        @Override public Integer getPlannedStopTime() {
            return 0;
        }

        @Override public Integer getStopTime() {
            return 0;
        }

        // ------------------------------------------------------------------
        // Delays
        // ------------------------------------------------------------------

        @Override public Integer getSpawnDelay() {
            // Every delay, including the primary and secondary departure parts and the total, is
            // reported as 0.
            return 0;
        }

        @Override public Integer getKillDelay() {
            return 0;
        }

        @Override public Integer getArrivalDelay() {
            return 0;
        }

        @Override public Integer getDepartureDelay() {
            return 0;
        }

        @Override public Integer getDeparturePrimaryDelay() {
            return 0;
        }

        @Override public Integer getDepartureSecondaryDelay() {
            return 0;
        }

        @Override public Integer getPassingDelay() {
            return 0;
        }

        @Override public Integer getDelay() {
            return 0;
        }
    }
}
