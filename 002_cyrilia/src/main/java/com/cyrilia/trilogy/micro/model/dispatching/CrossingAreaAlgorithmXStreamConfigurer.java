/*
 * Tells XStream to write CrossingAreaAlgorithmConfiguration as a crossingArea element whose three
 * settings appear as attributes rather than child elements; the Lookup argument is not used.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class CrossingAreaAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("crossingArea", CrossingAreaAlgorithmConfiguration.class);
        // These names must match the Java fields exactly; renaming a field breaks this mapping.
        xStream.useAttributeFor(CrossingAreaAlgorithmConfiguration.class, "crossingAreaName");
        xStream.useAttributeFor(CrossingAreaAlgorithmConfiguration.class, "divergingPaths");
        xStream.useAttributeFor(CrossingAreaAlgorithmConfiguration.class, "keepOrderDelayThreshold");
    }

}
