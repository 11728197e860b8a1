/*
 * Presents a micro route's overlap as a fixed overlap that ends at one vertex. It keeps no overlap
 * state of its own: release time and release trigger are read from and written to the route, so
 * every view over the same route sees the same values. The type is always FIXED and is the only
 * type offered. The paths are either one path to the end vertex or none.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapReleaseTrigger;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Una sovrapposizione ristretta
 */
public class MicroRouteRestrictedOverlap implements MicroRouteOverlap {

    public static final String PROP_TYPE = "type";
    public static final String PROP_RELEASE_TRIGGER = "releaseTrigger";

    private final MicroRoute microRoute;
    private final Vertex overlapEndVertex;

    public MicroRouteRestrictedOverlap(MicroRoute microRoute, Vertex overlapEndVertex) {
        this.microRoute = microRoute;
        this.overlapEndVertex = overlapEndVertex;
    }

    @Override
    public Integer getReleaseTime() {
        return microRoute.getOverlapReleaseTime();
    }

    public void setReleaseTime(Integer overlapReleaseTime) {
        // Writing through this view changes the route itself, so the new time is seen by the route
        // and by any other view of it.
        microRoute.setOverlapReleaseTime(overlapReleaseTime);
    }

    @Override
    public MicroRouteOverlapReleaseTrigger getReleaseTrigger() {
        return microRoute.getOverlapReleaseTrigger();
    }

    public void setReleaseTrigger(MicroRouteOverlapReleaseTrigger overlapReleaseTrigger) {
        microRoute.setOverlapReleaseTrigger(overlapReleaseTrigger);
    }

    public Collection<MicroRouteOverlapType> getAvailableTypes() {
        // A single-element set, matching the fixed value returned by getType.
        return Collections.singleton(MicroRouteOverlapType.FIXED);
    }

    @Override
    public MicroRouteOverlapType getType() {
        return MicroRouteOverlapType.FIXED;
    }

    @Override
    public List<MicroRouteOverlapPath> getPaths() {
        // With no end vertex the overlap has no path; otherwise there is exactly one path to that
        // vertex, built anew on each call.
        if (overlapEndVertex == null) {
            return Collections.emptyList();
        }

        return Arrays.asList(new MicroRouteOverlapPath(overlapEndVertex, microRoute));
    }

    @Override
    public int hashCode() {
        // Two views are equal when they wrap equal routes and equal end vertices, and the hash
        // uses the same two fields.
        int hash = 3;
        hash = 97 * hash + Objects.hashCode(this.microRoute);
        hash = 97 * hash + Objects.hashCode(this.overlapEndVertex);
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
        final MicroRouteRestrictedOverlap other = (MicroRouteRestrictedOverlap) obj;
        if (!Objects.equals(this.microRoute, other.microRoute)) {
            return false;
        }
        if (!Objects.equals(this.overlapEndVertex, other.overlapEndVertex)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Restricted overlap of " + microRoute.toString();
    }
}
