/*
 * Configures XStream to map MacroTrainsDispatchingRules to a dispatchingRules element whose rules
 * appear directly as child elements.
 */
package com.cyrilia.trilogy.macro.train;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import java.util.LinkedHashSet;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * XStream configurer for macroscopic trains dispatching rules.
 *
 */
public class MacroTrainsDispatchingRulesXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.alias("dispatchingRules", MacroTrainsDispatchingRules.class);
        xStream.addImplicitCollection(MacroTrainsDispatchingRules.class, "dispatchingRules");
        // Set fields are read back as LinkedHashSet, so rules keep their document order, as they
        // do in the set the container builds itself.
        xStream.addDefaultImplementation(LinkedHashSet.class, Set.class);
    }
}
