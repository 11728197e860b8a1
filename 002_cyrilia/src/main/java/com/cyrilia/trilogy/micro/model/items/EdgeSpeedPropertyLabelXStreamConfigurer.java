/*
 * Configures XStream to write EdgeSpeedPropertyLabel under a short alias. Three of its fields are
 * stored as XML attributes, and showSpeedType and showArrow stay as nested elements.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class EdgeSpeedPropertyLabelXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("edgeSpeedPropertyLabel", EdgeSpeedPropertyLabel.class);
        // Each constant must equal the field name it refers to, or XStream rejects it.
        xStream.useAttributeFor(EdgeSpeedPropertyLabel.class, EdgeSpeedPropertyLabel.PROP_SPEED_TYPE);
        xStream.useAttributeFor(EdgeSpeedPropertyLabel.class, EdgeSpeedPropertyLabel.PROP_EDGE_DIRECTION);
        xStream.useAttributeFor(EdgeSpeedPropertyLabel.class, EdgeSpeedPropertyLabel.PROP_SHOW_MEASURE_UNIT);
    }

}
