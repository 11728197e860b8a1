/*
 * Declares the simplifiedTrainsetModel option, on by default and for new projects; readResolve
 * copies the legacy simplifiedTrainsetModel flag into it when a stored file has that flag but no
 * entry under this name.
 */
package com.cyrilia.trilogy.simulation.settings;

public class SimplifiedTrainsetModelSimulationOption implements SimulationOption<SimulationOptionConfiguration> {

    public static SimplifiedTrainsetModelSimulationOption INSTANCE = new SimplifiedTrainsetModelSimulationOption();

    @Override
    public String getDisplayName() {
        return "Simplified trainset model";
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
