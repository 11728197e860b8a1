/*
 * Maps the crossing keeper configuration to the capitalized XML element
 * SingleTrackStationCrossingKeeper and writes its keepCrossingOrderThreshold field as an
 * attribute.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SingleTrackStationCrossingKeeperAlgorithmConfigurationXStreamerConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("SingleTrackStationCrossingKeeper", SingleTrackStationCrossingKeeperAlgorithmConfiguration.class);
        xStream.useAttributeFor(SingleTrackStationCrossingKeeperAlgorithmConfiguration.class, "keepCrossingOrderThreshold");
    }
    
}
