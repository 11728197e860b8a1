/*
 * Registers the XML element name keepCrossingLongTrainsOutOfStation for the long-train
 * configuration class and stores its lengthThreshold as an attribute.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class KeepCrossingLongTrainsOutOfStationAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup context) {
        xStream.alias("keepCrossingLongTrainsOutOfStation", KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration.class);

        // The string names the Java field lengthThreshold.
        xStream.useAttributeFor(KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration.class, "lengthThreshold");
    }
}
