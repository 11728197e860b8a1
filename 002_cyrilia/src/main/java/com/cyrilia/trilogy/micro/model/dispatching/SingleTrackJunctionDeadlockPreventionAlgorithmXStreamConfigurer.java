/*
 * Maps the junction deadlock prevention configuration to two XML element names and writes its four
 * option fields as attributes instead of child elements. Documents using either element name are
 * read into the same class. The alias registered last replaces the earlier one as the name used
 * when writing.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class SingleTrackJunctionDeadlockPreventionAlgorithmXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("keepPassOrderInBorderJunction", SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class);
        // Registered after the other alias, so this name is the one written on output.
        xStream.alias("singleTrackJunctionDeadlockPrevention", SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class);
        // Field names are given as strings, so renaming a field in the configuration class
        // requires updating these calls.
        xStream.useAttributeFor(SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class, "keepPassOrderInBorderJunction");
        xStream.useAttributeFor(SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class, "keepPassOrderInBorderJunctionAlgorithm");
        xStream.useAttributeFor(SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class, "delayThreshold");
        xStream.useAttributeFor(SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class, "dispatcherMode");
    }
    
}
