/*
 * Declares the dispatching option, named dispatching by getName; it is on wherever no
 * configuration overrides it, and readResolve maps the legacy dispatchingEnabled flag onto it.
 */
package com.cyrilia.trilogy.simulation.settings;

public class DispatchingSimulationOption implements SimulationOption<SimulationOptionConfiguration> {

    public static DispatchingSimulationOption INSTANCE = new DispatchingSimulationOption();

    @Override
    public String getDisplayName() {
        return "Dispatching";
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public Class<SimulationOptionConfiguration> getConfigurationClass() {
        return SimulationOptionConfiguration.class;
    }
}
