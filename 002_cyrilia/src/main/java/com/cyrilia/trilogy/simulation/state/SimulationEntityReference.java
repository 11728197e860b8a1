/*
 * Serializable handle to a simulation entity, with a string key and a test against candidate
 * objects.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationEntityReference extends Serializable {

    boolean matches(Object obj);

    String getKey();

    default Class getEntityClass() {
        return Object.class;
    }

}
