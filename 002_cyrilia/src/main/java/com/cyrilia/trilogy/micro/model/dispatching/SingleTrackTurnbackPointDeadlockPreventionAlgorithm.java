/*
 * Describes the single-track turnback point deadlock prevention algorithm to the dispatching
 * model: its name, its localized texts, the configuration class to create for it, and that it is
 * offered only for stations of type Station and is hidden while disabled. The ServiceProvider
 * annotation registers it so that it can be found through the NetBeans Lookup as a
 * DispatchingAlgorithm.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class SingleTrackTurnbackPointDeadlockPreventionAlgorithm
		implements DispatchingAlgorithm<SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration> {
	/**
	 * Used as the key of a station's algorithm configuration map, so stored configurations are
	 * matched to this algorithm by this string.
	 */
	public static String NAME = "SingleTrackTurnbackPointDeadlockPreventionAlgorithm";
	public static Class<SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration> CONFIG_CLASS = SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration.class;
	public static SingleTrackTurnbackPointDeadlockPreventionAlgorithm INSTANCE = new SingleTrackTurnbackPointDeadlockPreventionAlgorithm();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplayName() {
		return Bundle.singleTrackTurnbackPointDeadlockPreventionAlgorithm_DN();
	}

	@Override
	public String getDescription() {
		return Bundle.singleTrackTurnbackPointDeadlockPreventionAlgorithm_SD();
	}

	@Override
	public boolean isAvailableForStationType(StationType type) {
		return type == StationType.Station;
	}

	@Override
	public boolean isHiddenIfDisabled() {
		return true;
	}

	@Override
	public Class<SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration> getConfigurationClass() {
		return CONFIG_CLASS;
	}
}
