/*
 * Prepares an XStream for rolling stock files: it replaces the marshalling strategy with the
 * UUID-based one and maps the rollingstock element to RollingStock.
 */
package com.cyrilia.trilogy.rollingstock;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.UUIDIdentifiableMarshallingStrategy;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class RollingStockXStreamConfigurer implements XStreamConfigurer {
    @Override
    public void configure(final XStream xStream, final Lookup lookup) {
        xStream.setMarshallingStrategy(new UUIDIdentifiableMarshallingStrategy());
        xStream.alias("rollingstock", RollingStock.class);
    }
}
