/*
 * Tells XStream to write the single-track station configuration as an element named
 * singleTrackStationDeadlockPrevention, and to put its three own settings into attributes instead
 * of child elements.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SingleTrackStationDeadlockPreventionAlgorithmConfigurationXStreamConfigurer implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("singleTrackStationDeadlockPrevention",
				SingleTrackStationDeadlockPreventionAlgorithmConfiguration.class);
		// These strings are field names, not property names, and they must match the fields
		// declared in the configuration class.
		xStream.useAttributeFor(SingleTrackStationDeadlockPreventionAlgorithmConfiguration.class,
				"entranceKeepOrderEnable");
		xStream.useAttributeFor(SingleTrackStationDeadlockPreventionAlgorithmConfiguration.class,
				"entranceKeepOrderThreshold");
		xStream.useAttributeFor(SingleTrackStationDeadlockPreventionAlgorithmConfiguration.class,
				"mainTrackWithoutExitSignals");
	}

}
