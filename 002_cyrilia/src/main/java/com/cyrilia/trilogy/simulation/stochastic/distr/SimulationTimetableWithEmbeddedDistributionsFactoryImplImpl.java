/*
 * Registers a SimulationTimetableFactory for timetables that carry embedded distributions. It
 * builds the ordinary simulation timetable with SimulationTimetableFactoryImpl and wraps it
 * together with the timetable's distributions. The position attribute sets this factory's order
 * among the registered factories.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import com.cyrilia.trilogy.simulation.SimulationTimetableFactory;
import com.cyrilia.trilogy.simulation.SimulationTimetableFactoryImpl;
import com.cyrilia.trilogy.simulation.SimulationTimetableImpl;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.timetable.Timetable;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = SimulationTimetableFactory.class, position = 100)
public class SimulationTimetableWithEmbeddedDistributionsFactoryImplImpl
        implements SimulationTimetableFactory<TimetableWithEmbeddedDistributions> {

    @Override
    public boolean isSupported(Timetable timetable) {
        return timetable instanceof TimetableWithEmbeddedDistributions;
    }

    @Override
    public SimulationTimetableWithEmbeddedDistributions create(
            TimetableWithEmbeddedDistributions scheduledTimetable, SimulationSettings simulationSettings) {
        // A new default factory is made on each call, and all the simulation setup is left to it.
        // Only the distributions are added on top.
        SimulationTimetableFactoryImpl factory = new SimulationTimetableFactoryImpl();
        SimulationTimetableImpl simulationTimetable = factory.create(scheduledTimetable, simulationSettings);
        return new SimulationTimetableWithEmbeddedDistributions(simulationTimetable,
            scheduledTimetable.getDistributions());
    }

}
