/*
 * References a route together with the name of one of its route classes, so the same route gives a
 * distinct reference, key and hash for each class name. The key appends the class name to the
 * route key, and equality compares id, model UUID and class name.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;

import java.util.Objects;

public class SimulationRouteClassReference extends SimulationRouteReference {

    private final String routeClassName;

    public SimulationRouteClassReference(MicroRoute route, RouteClass routeClass) {
        super(route);
        // Only the class name is kept, not the RouteClass object.
        this.routeClassName = routeClass.getName();
    }

    public SimulationRouteClassReference(String modelUUID, long entityId, String routeClassName, Class entityClass) {
        super(modelUUID, entityId, entityClass);
        this.routeClassName = routeClassName;
    }

    @Override
    public Class getEntityClass() {
        return MicroRoute.class;
    }

    public String getRouteClassName() {
        return routeClassName;
    }

    @Override
    public String getKey() {
        // For example route 7 in model abc with class name X gives route_abc_7_X.
        return super.getKey() + "_" + this.routeClassName;
    }

    @Override
    public int hashCode() {
        // Computed from all three fields instead of the base hash, so references equal under this
        // equals always get equal hashes.
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.modelUUID);
        hash = 59 * hash + Objects.hashCode(this.routeClassName);
        hash = 59 * hash + (int) (this.entityId ^ (this.entityId >>> 32));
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
        final SimulationRouteClassReference other = (SimulationRouteClassReference) obj;
        if (this.entityId != other.entityId) {
            return false;
        }
        if (!Objects.equals(this.modelUUID, other.modelUUID)) {
            return false;
        }
        if (!Objects.equals(this.routeClassName, other.routeClassName)) {
            return false;
        }
        return true;
    }

}
