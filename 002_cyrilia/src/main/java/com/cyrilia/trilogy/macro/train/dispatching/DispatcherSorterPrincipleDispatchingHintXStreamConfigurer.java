/*
 * Maps DispatcherSorterPrincipleDispatchingHint to a "dispatchingSorter" element for XStream. It
 * is registered as immutable and writes its name field as an attribute.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

/**
 * A configurer for storing dispatching sorter principle station dispatching hints
 */
public class DispatcherSorterPrincipleDispatchingHintXStreamConfigurer implements XStreamConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {

        xStream.alias("dispatchingSorter", DispatcherSorterPrincipleDispatchingHint.class);
        xStream.addImmutableType(DispatcherSorterPrincipleDispatchingHint.class, true);
        // Keeps the name as an attribute on the element, not as a child element.
        xStream.useAttributeFor(DispatcherSorterPrincipleDispatchingHint.class, "name");
        
    }
    
}
