/*
 * Hook that receives the finished factory and its context.
 */
package com.cyrilia.trilogy.simulator.factory;

import org.openide.util.Lookup;

public interface SimEntityFactoryInitializer {

    void initialize(SimEntityFactory factory, Lookup context);
}
