/*
 * Serializable time-series sample of an entity; by default merging keeps the other, newer sample
 * and every sample counts as important.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;

public interface SimulationEntityTimeSeriesDTO extends Serializable {

    default SimulationEntityTimeSeriesDTO merge(SimulationEntityTimeSeriesDTO other) {
        return other;
    }
    
    default boolean isImportant() {
        return true;
    }

}
