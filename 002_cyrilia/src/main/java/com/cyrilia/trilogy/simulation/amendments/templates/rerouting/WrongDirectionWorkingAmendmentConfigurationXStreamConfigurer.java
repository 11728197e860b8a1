/*
 * Sets XStream to write WrongDirectionWorkingAmendmentConfiguration as a
 * "wrongDirectionWorkingConfiguration" element, with its four fields written as XML attributes
 * rather than child elements. The lookup argument is not used.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class WrongDirectionWorkingAmendmentConfigurationXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("wrongDirectionWorkingConfiguration", WrongDirectionWorkingAmendmentConfiguration.class);
        // These strings must match the Java field names, or XStream cannot map them.
        xStream.useAttributeFor(WrongDirectionWorkingAmendmentConfiguration.class, "startTime");
        xStream.useAttributeFor(WrongDirectionWorkingAmendmentConfiguration.class, "duration");
        xStream.useAttributeFor(WrongDirectionWorkingAmendmentConfiguration.class, "firstStationCode");
        xStream.useAttributeFor(WrongDirectionWorkingAmendmentConfiguration.class, "lastStationCode");
    }
}
