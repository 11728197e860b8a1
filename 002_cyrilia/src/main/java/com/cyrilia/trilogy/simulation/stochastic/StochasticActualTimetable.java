/*
 * Extends an actual timetable with the key, index and seed that identify a stochastic run.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.simulation.SimulationActualTimetable;

public interface StochasticActualTimetable extends SimulationActualTimetable {

    String getRunKey();
    int getRunIndex();
    String getRunSeed();
}
