/*
 * Maps the crossing configuration to the XML element singleTrackCrossing and writes its
 * crossingSide and applyToSegmentBoundaries fields as attributes instead of child elements.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SingleTrackCrossingAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("singleTrackCrossing", SingleTrackCrossingAlgorithmConfiguration.class);
        // Field names are given as strings, so renaming a field in the configuration class
        // requires updating these calls.
        xStream.useAttributeFor(SingleTrackCrossingAlgorithmConfiguration.class, "crossingSide");
        xStream.useAttributeFor(SingleTrackCrossingAlgorithmConfiguration.class, "applyToSegmentBoundaries");
    }
    
}
