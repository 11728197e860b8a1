/*
 * Works out when a train may report ready to start, defaulting to five time units before the
 * expected departure.
 */
package com.cyrilia.trilogy.simulator.train.journal;

import com.cyrilia.trilogy.simulator.SimEntity;

public interface SimStationDispatchingConfiguration
	extends SimEntity
{
	default double calculateTrainReadyToStartTime(double expectedDepartureTime)
	{
		// For example, an expected departure of 3600 gives 3595.
		return expectedDepartureTime - 5;
	}

	static SimStationDispatchingConfiguration getDefault()
	{
		return new SimStationDispatchingConfiguration() {};
	}
}
