/*
 * Declares the changePerformancesOnInterpolatedPass option as a stateless singleton with the plain
 * configuration class.
 */
package com.cyrilia.trilogy.simulation.settings;

public class ChangePerformancesOnInterpolatedPassSimulationOption implements SimulationOption<SimulationOptionConfiguration> {

    public static ChangePerformancesOnInterpolatedPassSimulationOption INSTANCE = new ChangePerformancesOnInterpolatedPassSimulationOption();

    @Override
    public String getDisplayName() {
        return "Change perf. on interpolated pass";
    }

    @Override
    public String getDescription() {
        return "Change stochastic performances based on current delay at every OCP, even if the scheduled time is interpolated";
    }

    /**
     * New projects get it switched off through forNewProject, while a stored SimulationOptions
     * with no entry for it falls back to isEnabledByDefault and reads it as on.
     */
    @Override
    public boolean isEnabledOnNewProject() {
        return false;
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
