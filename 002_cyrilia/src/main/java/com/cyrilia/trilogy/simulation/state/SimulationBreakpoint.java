/*
 * Records why a simulation should stop, with an optional reference to the entity involved. The
 * reason text is fixed at construction, either given directly or built with String.format.
 * Equality, hashing and toString use only the reason, so two breakpoints with the same text but
 * different entities compare equal.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;
import java.util.Objects;

/**
 * Punti di interruzione della simulazione.
 *
 */
public class SimulationBreakpoint implements Serializable {
    
    private final SimulationEntityReference entityReference;
    private final String reason;
    
    public SimulationBreakpoint(SimulationEntityReference entityReference, String reason) {
        this.entityReference = entityReference;
        this.reason = reason;
    }
    
    /**
     * String.format throws IllegalFormatException when the format and the arguments don't agree,
     * before any field is set.
     */
    public SimulationBreakpoint(SimulationEntityReference entityReference, String format, Object... args) {
        this(entityReference, String.format(format, args));
    }
    
    /**
     * Breakpoint tied to no entity: getEntityReference then returns null.
     */
    public SimulationBreakpoint(String reason) {
        this(null, reason);
    }
    
    public SimulationBreakpoint(String format, Object... args) {
        this(null, format, args);
    }
    
    public String getReason() {
        return reason;
    }
    
    public SimulationEntityReference getEntityReference() {
        return entityReference;
    }

    @Override
    public String toString() {
        return reason;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 43 * hash + Objects.hashCode(this.reason);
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
        final SimulationBreakpoint other = (SimulationBreakpoint) obj;
        if (!Objects.equals(this.reason, other.reason)) {
            return false;
        }
        return true;
    }
}
