/*
 * References a level crossing by model UUID and entity id, reusing the base key, equality and
 * matching.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;

public class SimulationLevelCrossingReference extends SimulationModelEntityReference {

    public SimulationLevelCrossingReference(LevelCrossing levelcrossing) {
        super(levelcrossing.getMicroModel().getUUID(), levelcrossing.getId(), LevelCrossing.class);
    }

    /**
     * The entity class is passed on, but the base constructor does not store it, so getEntityClass
     * stays fixed.
     */
    public SimulationLevelCrossingReference(String modelUUID, long entityId, Class entityClass) {
        super(modelUUID, entityId, entityClass);
    }

    @Override
    public Class getEntityClass() {
        // Reports LevelCrossing.
        return LevelCrossing.class;
    }

}
