/*
 * Configuration for the station-without-exit algorithm that adds nothing to the shared settings.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class StationWithoutExitDeadlockPreventionAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

	public StationWithoutExitDeadlockPreventionAlgorithmConfiguration(String algorithmName) {
		super(algorithmName);
	}
}
