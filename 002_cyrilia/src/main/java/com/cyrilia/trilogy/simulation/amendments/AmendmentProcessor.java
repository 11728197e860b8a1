/*
 * Applies amendments to a timetable. A processor says whether it handles an instance and, if so,
 * returns the amended timetable while reporting events to the given logger.
 */
package com.cyrilia.trilogy.simulation.amendments;

import com.cyrilia.trilogy.simulation.SimulationTimetable;

import org.openide.util.Lookup;

public interface AmendmentProcessor {

    public boolean isSupported(AmendmentInstance amendmentInstance);

    public SimulationTimetable applyAmendment(SimulationTimetable simulationTimetable, AmendmentInstance amendmentInstance, AmendmentEventLogger eventLogger, Lookup context);

}
