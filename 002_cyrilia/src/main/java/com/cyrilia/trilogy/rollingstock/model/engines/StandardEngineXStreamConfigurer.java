/*
 * Maps an engine element to StandardEngine with name and uuid as attributes. Elements with no
 * matching field are skipped instead of failing the read.
 */
package com.cyrilia.trilogy.rollingstock.model.engines;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class StandardEngineXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("engine", StandardEngine.class);
        xStream.ignoreUnknownElements();

        xStream.useAttributeFor(Engine.class, "name");
        xStream.useAttributeFor(Engine.class, "uuid");

        xStream.aliasField("netWeight", StandardEngine.class, "tareWeight"); //A "netWeight" element is read into the tare weight
        // Lets a tareWeight element fill the same field as the netWeight alias, so both element
        // names load.
        xStream.aliasField("tareWeight", StandardEngine.class, "tareWeight");
    }
}
