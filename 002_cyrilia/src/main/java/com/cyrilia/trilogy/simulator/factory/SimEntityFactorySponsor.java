/*
 * Factory that can also tell whether it creates the requested type from a given source.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulator.SimEntity;

public interface SimEntityFactorySponsor extends SimEntityFactory {

    boolean isSupported(Object source, Class<? extends SimEntity> requiredEntityType);
}
