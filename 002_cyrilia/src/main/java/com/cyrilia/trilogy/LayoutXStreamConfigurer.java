/*
 * Registers the XStream aliases that read and write Layout and LayoutItem as compact XML, and maps
 * the namespace-qualified layout element to Layout.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = XStreamConfigurer.class)
public class LayoutXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("layout", Layout.class);
        xStream.alias("item", LayoutItem.class);
        // Items are written as repeated item elements directly inside layout, with no wrapping
        // collection element, and are read back into the map keyed by their modelId.
        xStream.addImplicitMap(Layout.class, "items", "item", LayoutItem.class, "modelId");

        xStream.useAttributeFor(Layout.class, "gridStep");
        
        // These aliases define the file format, so changing them stops existing files from reading
        // back.
        xStream.aliasAttribute(LayoutItem.class, "locationPresent", "s");
        xStream.aliasAttribute(LayoutItem.class, "sizePresent", "l");
        xStream.aliasAttribute(LayoutItem.class, "modelId", "m");
        xStream.aliasAttribute(LayoutItem.class, "angle", "a");

        xStream.useAttributeFor(LayoutItem.class, "x");
        xStream.useAttributeFor(LayoutItem.class, "y");
        xStream.useAttributeFor(LayoutItem.class, "h");
        xStream.useAttributeFor(LayoutItem.class, "w");
    }

    @Override
    public void registerQNames(QNameMap qmap, Lookup lookup) {
        qmap.registerMapping(new QName("http://cyrilia.com/schema/1/micro/layout", "layout"), Layout.class);
    }

}
