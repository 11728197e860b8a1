/*
 * Maps DoubleTrackStationAlternateTracksAlgorithmConfiguration to the
 * doubleTrackStationAlternateTracks XML element and writes its delayThreshold field as an
 * attribute.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class DoubleTrackStationAlternateTracksAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("doubleTrackStationAlternateTracks",  DoubleTrackStationAlternateTracksAlgorithmConfiguration.class);
        // The string must match the field name delayThreshold exactly for XStream to find the
        // field.
        xStream.useAttributeFor(DoubleTrackStationAlternateTracksAlgorithmConfiguration.class, "delayThreshold");
    }

}
