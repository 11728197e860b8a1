/*
 * Callback told which entity was created for which source object.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulator.SimEntity;

public interface SimEntityFactoryEventListener<T extends SimEntity> {

    void entityCreated(Object source, T target);
}
