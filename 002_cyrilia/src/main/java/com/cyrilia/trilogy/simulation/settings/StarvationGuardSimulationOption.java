/*
 * Describes the option shown as Deadlock detection, which is on by default and keeps its settings,
 * a timeout, in a StarvationGuardSimulationOptionConfiguration.
 */
package com.cyrilia.trilogy.simulation.settings;

public class StarvationGuardSimulationOption implements SimulationOption<StarvationGuardSimulationOptionConfiguration>{
    /**
     * Shared instance, so no new objects need to be created.
     */
    public static StarvationGuardSimulationOption INSTANCE = new StarvationGuardSimulationOption();

    @Override
    public String getDisplayName() {
        return "Deadlock detection";
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public Class<StarvationGuardSimulationOptionConfiguration> getConfigurationClass() {
        return StarvationGuardSimulationOptionConfiguration.class;
    }
}
