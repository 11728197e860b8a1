/*
 * Maps performances to an XML "performances" element that carries its five stored values as
 * attributes.
 */
package com.cyrilia.trilogy.performances;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class PerformancesXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("performances", PerformancesModel.class);
        // Fields typed as Performances are then written without a class attribute and read back as
        // PerformancesModel.
        xStream.addDefaultImplementation(PerformancesModel.class, Performances.class);

        // The attributes hold the stored 0-100 percentages, not the fractions the getters return.
        xStream.useAttributeFor(PerformancesModel.class, "acceleration");
        xStream.useAttributeFor(PerformancesModel.class, "adhesion");
        xStream.useAttributeFor(PerformancesModel.class, "braking");
        xStream.useAttributeFor(PerformancesModel.class, "cruising");
        xStream.useAttributeFor(PerformancesModel.class, "maximumSpeed");
    }
}
