/*
 * Warner-specific configuration that adds an overlap end vertex to the delayed-route settings it
 * inherits. The getter, the setter and getOverlap do not use the field. They read or write the
 * owning route's named overlap, keyed by the route class name. The field is read only by setOwner,
 * equals and hashCode, and setOwner always clears it.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.Objects;

public class WarnerRouteClassConfiguration
        extends AbstractDelayedRouteClassConfiguration {

    public static final String PROP_OVERLAP_END_VERTEX = "overlapEndVertex";

    private Vertex overlapEndVertex;

    public WarnerRouteClassConfiguration(String routeClassName, MicroRoute owner) {
        super(routeClassName, owner);
    }

    public Vertex getOverlapEndVertex() {
        return getOwner().getNamedOverlap(getRouteClassName());
    }

    public void setOverlapEndVertex(Vertex overlapEndVertex) {
        // The old value is read from the owner before the write, so the change event reports the
        // value that was replaced. An owner must already be set.
        Vertex oldOverlapEndVertex = getOwner().getNamedOverlap(getRouteClassName());
        getOwner().setNamedOverlap(getRouteClassName(), overlapEndVertex);
        propertyChangeSupport.firePropertyChange(PROP_OVERLAP_END_VERTEX, oldOverlapEndVertex,
                overlapEndVertex, this::setOverlapEndVertex);
    }

    public MicroRouteOverlap getOverlap() {
        // Each call builds a new restricted overlap from the owner's current named overlap.
        return new MicroRouteRestrictedOverlap(getOwner(), getOwner().getNamedOverlap(getRouteClassName()));
    }

    @Override
    void setOwner(MicroRoute owner) {
        // A pending field value moves into the new owner only when that owner has no named overlap
        // for this class yet, so an existing value on the owner wins. The field is then cleared in
        // every case, even when nothing was moved.
        super.setOwner(owner);
        if (overlapEndVertex != null
                && owner != null
                && owner.getNamedOverlap(getRouteClassName()) == null) {

            owner.setNamedOverlap(getRouteClassName(), overlapEndVertex);
        }
        overlapEndVertex = null;
    }

    @Override
    public int hashCode() {
        // The field is added to the parent's hash, and equals follows the same pattern. The
        // owner's named overlap, which getOverlapEndVertex returns, plays no part in either.
        int hash = super.hashCode();
        hash = 41 * hash + Objects.hashCode(this.overlapEndVertex);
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
        if (!super.equals(obj)) {
            return false;
        }
        final WarnerRouteClassConfiguration other = (WarnerRouteClassConfiguration) obj;
        if (!Objects.equals(this.overlapEndVertex, other.overlapEndVertex)) {
            return false;
        }
        return true;
    }
}
