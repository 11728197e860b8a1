/*
 * Registers XML element names for the three capability classes with XStream, using the same
 * strings their getCode methods return, instead of fully qualified class names.
 */
package com.cyrilia.trilogy.regulations.capabilities;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class CapabilityXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("ETCS L2", ETCSL2Capability.class);
        xStream.alias("TPWS", TPWSCapability.class);
        xStream.alias("RBLS", RBLSCapability.class);

    }

}
