/*
 * Pairs an entity reference with a time-series snapshot. Equality and hashing use the reference
 * and the snapshot's runtime class, not the snapshot's contents, so a set holds at most one update
 * for each entity and snapshot type.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;
import java.util.Objects;

public class SimulationEntityTimeSeriesUpdate implements Serializable {

    private final SimulationEntityReference reference;
    private final SimulationEntityTimeSeriesDTO snapshot;

    public SimulationEntityTimeSeriesUpdate(SimulationEntityReference reference, SimulationEntityTimeSeriesDTO snapshot) {
        this.reference = reference;
        this.snapshot = snapshot;
    }

    public SimulationEntityReference getReference() {
        return reference;
    }

    public SimulationEntityTimeSeriesDTO getSnapshot() {
        return snapshot;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.reference);
        // Hashing the class instead of the snapshot keeps the hash consistent with equals; the
        // snapshot must not be null here.
        hash = 79 * hash + Objects.hashCode(this.snapshot.getClass());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SimulationEntityTimeSeriesUpdate other = (SimulationEntityTimeSeriesUpdate) obj;
        if (!Objects.equals(this.reference, other.reference)) {
            return false;
        }
        // Two updates for the same entity whose snapshots differ in data but share a class are
        // equal.
        if (!Objects.equals(this.snapshot.getClass(), other.snapshot.getClass())) {
            return false;
        }
        return true;
    }

}
