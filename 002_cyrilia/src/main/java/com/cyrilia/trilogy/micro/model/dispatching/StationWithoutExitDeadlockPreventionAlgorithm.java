/*
 * Describes the station-without-exit deadlock prevention algorithm to the dispatching model: the
 * name under which its settings are stored, its localized texts from Bundle, that it is offered
 * only for stations of type Station, and the configuration class to create for it. The
 * ServiceProvider annotation registers it so that it can be found through the NetBeans Lookup.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class StationWithoutExitDeadlockPreventionAlgorithm
		implements DispatchingAlgorithm<StationWithoutExitDeadlockPreventionAlgorithmConfiguration> {
	public static String NAME = "StationWithoutExitDeadlockPrevention";
	public static Class<StationWithoutExitDeadlockPreventionAlgorithmConfiguration> CONFIG_CLASS = StationWithoutExitDeadlockPreventionAlgorithmConfiguration.class;
	public static StationWithoutExitDeadlockPreventionAlgorithm INSTANCE = new StationWithoutExitDeadlockPreventionAlgorithm();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplayName() {
		return Bundle.stationWithoutExitDeadlockPrevention_DN();
	}

	@Override
	public String getDescription() {
		return Bundle.stationWithoutExitDeadlockPrevention_SD();
	}

	@Override
	public boolean isAvailableForStationType(StationType type) {
		return type == StationType.Station;
	}

	@Override
	public Class<StationWithoutExitDeadlockPreventionAlgorithmConfiguration> getConfigurationClass() {
		return CONFIG_CLASS;
	}
}
