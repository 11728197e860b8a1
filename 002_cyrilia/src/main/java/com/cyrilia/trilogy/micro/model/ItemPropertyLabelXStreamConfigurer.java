/*
 * Gives the two label classes the element names propLabel and kmPointLabel, and writes
 * propertyName as an attribute of ReflectionItemPropertyLabel.
 */
package com.cyrilia.trilogy.micro.model;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.micro.model.items.JointKMPointPropertyLabel;

import org.openide.util.Lookup;

public class ItemPropertyLabelXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("propLabel", ReflectionItemPropertyLabel.class);
        xStream.alias("kmPointLabel", JointKMPointPropertyLabel.class);
        xStream.useAttributeFor(ReflectionItemPropertyLabel.class, "propertyName");
        // This attribute alias is not tied to a class, so any attribute named propertyName is
        // written and read as prop.
        xStream.aliasAttribute("prop", "propertyName");
    }
}
