/*
 * Sets up XML storage for traffic lights. The class gets the element name "trafficLight", and four
 * scalar settings are written as attributes rather than child elements. The cycle definition is
 * not among them and stays an element.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class TrafficLightXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("trafficLight", TrafficLight.class);
        xStream.useAttributeFor(TrafficLight.class, TrafficLight.PROP_SIGHT_DISTANCE);
        xStream.useAttributeFor(TrafficLight.class, TrafficLight.PROP_PROCEED_SPEED);
        xStream.useAttributeFor(TrafficLight.class, TrafficLight.PROP_RELEASE_DISTANCE);
        xStream.useAttributeFor(TrafficLight.class, TrafficLight.PROP_RELEASE_AT_TRAIN_HEAD);
    }
}
