/*
 * Registers the element name stationWithoutExit for the station-without-exit configuration, which
 * declares no fields of its own and so needs no attribute mappings.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StationWithoutExitDeadlockPreventionAlgorithmConfigurationXStreamConfigurer
		implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("stationWithoutExit", StationWithoutExitDeadlockPreventionAlgorithmConfiguration.class);
	}
}
