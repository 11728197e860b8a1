/*
 * Registers the element name singleTrackTurnbackPointDeadlockPrevention for the turnback point
 * configuration class, which has no fields of its own and so needs no attribute mappings.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfigurationXStreamConfigurer
		implements XStreamConfigurer {

	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("singleTrackTurnbackPointDeadlockPrevention",
				SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration.class);
	}
}
