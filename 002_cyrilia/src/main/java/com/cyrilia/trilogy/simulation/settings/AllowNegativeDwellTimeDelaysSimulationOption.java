/*
 * Declares the option named allowNegativeDwellTimeDelays by getName; it keeps the interface
 * defaults, so it is off unless its configuration enables it, and it uses the plain
 * SimulationOptionConfiguration.
 */
package com.cyrilia.trilogy.simulation.settings;

public class AllowNegativeDwellTimeDelaysSimulationOption implements SimulationOption<SimulationOptionConfiguration> {

    public static AllowNegativeDwellTimeDelaysSimulationOption INSTANCE = new AllowNegativeDwellTimeDelaysSimulationOption();

    @Override
    public String getDisplayName() {
        return "Allow negative dwell time delays";
    }

    @Override
    public Class<SimulationOptionConfiguration> getConfigurationClass() {
        return SimulationOptionConfiguration.class;
    }

}
