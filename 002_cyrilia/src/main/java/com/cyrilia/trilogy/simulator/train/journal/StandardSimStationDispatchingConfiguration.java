/*
 * Reads the station's configured ready-to-start advance and subtracts it from the expected
 * departure time.
 */
package com.cyrilia.trilogy.simulator.train.journal;

import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;

public class StandardSimStationDispatchingConfiguration
	implements SimStationDispatchingConfiguration
{
	private final StationDispatchingConfiguration dispatchingConfiguration;

	public StandardSimStationDispatchingConfiguration(
		StationDispatchingConfiguration dispatchingConfiguration)
	{
		this.dispatchingConfiguration = dispatchingConfiguration;
	}

	@Override
	public double calculateTrainReadyToStartTime(double expectedDepartureTime)
	{
		Integer advance = this.dispatchingConfiguration.getTrainReadyToStartAdvance();
		// With an expected departure of 3600, an advance of 30 gives 3570, while a missing advance
		// gives 3595.
		if (advance == null) {
			// No advance configured: fall back to the default advance
			return expectedDepartureTime - 5;
		} else {
			return expectedDepartureTime - advance;
		}
	}
}
