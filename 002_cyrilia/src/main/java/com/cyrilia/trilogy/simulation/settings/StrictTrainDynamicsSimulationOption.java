/*
 * Describes the Strict train dynamics option, which is off unless turned on. It needs no settings
 * of its own, so it uses the base SimulationOptionConfiguration class.
 */
package com.cyrilia.trilogy.simulation.settings;

public class StrictTrainDynamicsSimulationOption implements SimulationOption<SimulationOptionConfiguration> {
    public static StrictTrainDynamicsSimulationOption INSTANCE = new StrictTrainDynamicsSimulationOption();

    @Override
    public String getDisplayName() {
        return "Strict train dynamics";
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    @Override
    public Class<SimulationOptionConfiguration> getConfigurationClass() {
        return SimulationOptionConfiguration.class;
    }
}
