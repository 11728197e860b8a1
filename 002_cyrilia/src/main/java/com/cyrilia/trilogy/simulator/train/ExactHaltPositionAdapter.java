/*
 * Wraps one exact halt position of a micro train path and exposes it through the simulator's
 * halt-position interface. The constructor resolves the station and the reference signal into
 * simulator entities once, through the given factory, and keeps them. Every other query is
 * delegated to the wrapped halt position: stop or pass type, control point, offset on the edge and
 * the matching of edges, signals and path entries. Equality and hashing depend only on the wrapped
 * halt position.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.train.ExactHaltPosition;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Objects;

/**
 * Adapts an exact position of an halt in the train path.
 * 
 * This adapter creates the corresponding entities.
 */
public class ExactHaltPositionAdapter implements SimTrainHaltPosition {
    
    private final ExactHaltPosition haltPosition;
    private final SimStation station;
    private final SimStopSignal referenceSignal;
    
    public ExactHaltPositionAdapter(ExactHaltPosition haltPosition, SimEntityFactory factory) {
        this.haltPosition = haltPosition;
        
        // The station is resolved eagerly, so later calls to getStation return this same entity
        // without going back to the factory.
        this.station = factory.createEntityFor(haltPosition.getMacroStation(), SimStation.class);
        
        StopSignal referenceSignal = haltPosition.getReferenceSignal();
        // A halt without a reference signal keeps a null signal here instead of asking the factory
        // for an entity built from null.
        if (referenceSignal == null) {
            this.referenceSignal = null;
        }
        else {
            this.referenceSignal = factory.createEntityFor(referenceSignal, SimStopSignal.class);
        }
    }

    @Override
    public SimStation getStation() {
        return station;
    }

    @Override
    public SimStopSignal getReferenceSignal() {
        return referenceSignal;
    }

    @Override
    public boolean isSkippedStop() {
        // Any path entry whose type is not a stop counts as skipped, so a pass through the station
        // returns true.
        return !haltPosition.getTrainPathEntry().getType().isStop();
    }

    @Override
    public OperationControlPoint getOperationControlPoint() {
        return haltPosition.getOperationControlPoint();
    }

    @Override
    public boolean matches(SimTrainPathEdge edge) {
        return edge.matches(haltPosition.getEdge());
    }

    @Override
    public boolean matches(SimStopSignal signal) {
        // The comparison is made against the micro-model signal of the halt, not against the
        // simulator signal created in the constructor.
        return signal.matches(haltPosition.getReferenceSignal());
    }

    @Override
    public boolean matches(MacroTrainPathEntry entry) {
        return entry.matchesEntry(haltPosition.getTrainPathEntry());
    }

    @Override
    public double getOffset() {
        return haltPosition.getEdgeOffset();
    }

    @Override
    public String toString() {
        return haltPosition.getOperationControlPoint().getOCPDescription();
    }

    @Override
    public int hashCode() {
        // The hash depends only on haltPosition, which keeps it consistent with equals below.
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.haltPosition);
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
        // Requiring the exact same class means a subclass instance never equals an instance of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ExactHaltPositionAdapter other = (ExactHaltPositionAdapter) obj;
        if (!Objects.equals(this.haltPosition, other.haltPosition)) {
            return false;
        }
        return true;
    }
    
}
