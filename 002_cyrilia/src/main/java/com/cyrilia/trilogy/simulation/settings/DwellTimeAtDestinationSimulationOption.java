/*
 * Declares the dwellTimeAtDestination option as a stateless singleton with the plain configuration
 * class.
 */
package com.cyrilia.trilogy.simulation.settings;

public class DwellTimeAtDestinationSimulationOption implements SimulationOption<SimulationOptionConfiguration> {

    public static DwellTimeAtDestinationSimulationOption INSTANCE = new DwellTimeAtDestinationSimulationOption();

    @Override
    public String getDisplayName() {
        return "Dwell time at destination";
    }

    @Override
    public String getDescription() {
        return "Wait for planned departure time or connection time before removing a train from the simulation.";
    }

    /**
     * Off by default, and because isEnabledOnNewProject follows this value, new projects also
     * start with it off.
     */
    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    @Override
    public Class<SimulationOptionConfiguration> getConfigurationClass() {
        return SimulationOptionConfiguration.class;
    }
}
