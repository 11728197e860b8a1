/*
 * Describes the terminal station algorithm to the dispatching model and is registered through the
 * ServiceProvider annotation. It gives its name, its localized texts, that it is offered only for
 * stations of type Station, and the configuration class to create for it.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class TerminalStationAlgorithm implements DispatchingAlgorithm<TerminalStationAlgorithmConfiguration> {
	/**
	 * This name keys the algorithm's entry in a station's configuration map and is what its stored
	 * name attribute holds.
	 */
	public static String NAME = "terminalStation";
	public static Class<TerminalStationAlgorithmConfiguration> CONFIG_CLASS = TerminalStationAlgorithmConfiguration.class;
	public static TerminalStationAlgorithm INSTANCE = new TerminalStationAlgorithm();

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplayName() {
		return Bundle.terminalStationAlgorithm_DN();
	}

	@Override
	public String getDescription() {
		return Bundle.terminalStationAlgorithm_SD();
	}

	@Override
	public boolean isAvailableForStationType(StationType type) {
		return type == StationType.Station;
	}

	@Override
	public Class<TerminalStationAlgorithmConfiguration> getConfigurationClass() {
		return CONFIG_CLASS;
	}
}
