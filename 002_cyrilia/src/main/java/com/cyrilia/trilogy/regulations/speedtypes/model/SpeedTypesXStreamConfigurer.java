/*
 * Tells XStream how a speed type tree maps to XML. The root element is speedTypes and each node is
 * speedType, with uuid, name and defaultSpeed written as attributes and description as a child
 * element. It also maps a namespaced root element name to SpeedTypes.
 */
package com.cyrilia.trilogy.regulations.speedtypes.model;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

public class SpeedTypesXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.addDefaultImplementation(LinkedHashMap.class, Map.class);
        xStream.useAttributeFor(SpeedType.class, "uuid");
        xStream.alias("speedTypes", SpeedTypes.class);
        xStream.alias("speedType", SpeedType.class);
        // Children appear as repeated speedType elements directly inside their parent, with no
        // wrapping children element.
        xStream.addImplicitCollection(SpeedType.class, "children", "speedType", SpeedType.class);
        xStream.useAttributeFor(SpeedType.class, "defaultSpeed");
        xStream.useAttributeFor(SpeedType.class, "name");
    }

    @Override
    public void registerQNames(QNameMap qmap, Lookup lookup) {
        // Elements named speedtypes in this namespace are read as SpeedTypes.
        qmap.registerMapping(new QName("http://schemas.example/schema/1/speedtypes", "speedtypes"), SpeedTypes.class);
    }
}
