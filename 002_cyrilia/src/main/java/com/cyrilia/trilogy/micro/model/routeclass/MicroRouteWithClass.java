/*
 * Pairs one micro route with one route class and keeps that class's configuration as the route
 * returned it during construction. The getters only hand back these three stored values. Equality
 * and hashing look only at the route and the class, so two instances with different stored
 * configurations still count as equal.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;

import java.util.Objects;

public class MicroRouteWithClass<T extends RouteClassConfiguration> {
    private final MicroRoute microRoute;
    private final RouteClass<T> routeClass;
    private final T routeClassConfiguration;
    
    /**
     * The micro route must not be null, because its route-classes configuration is read before any
     * field is assigned.
     */
    public MicroRouteWithClass(MicroRoute microRoute, RouteClass<T> routeClass) {
        MicroRouteClassesConfiguration routeClassesConfiguration
                = microRoute.getRouteClassesConfiguration();
        
        this.microRoute = microRoute;
        this.routeClass = routeClass;
        
        // The lookup runs once here, so getRouteClassConfiguration returns this result and does
        // not look it up again on each call.
        this.routeClassConfiguration = routeClassesConfiguration.getConfiguration(routeClass);
    }

    public MicroRoute getMicroRoute() {
        return microRoute;
    }

    public RouteClass<T> getRouteClass() {
        return routeClass;
    }
    
    public T getRouteClassConfiguration() {
        return routeClassConfiguration;
    }
    
    public String getRouteClassName() {
        return routeClass.getName();
    }

    @Override
    public int hashCode() {
        // Only the route and the class feed the hash, which keeps it consistent with equals; the
        // configuration field is left out of both.
        int hash = 5;
        hash = 71 * hash + Objects.hashCode(this.microRoute);
        hash = 71 * hash + Objects.hashCode(this.routeClass);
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
        final MicroRouteWithClass<?> other = (MicroRouteWithClass<?>) obj;
        if (!Objects.equals(this.microRoute, other.microRoute)) {
            return false;
        }
        if (!Objects.equals(this.routeClass, other.routeClass)) {
            return false;
        }
        return true;
    }
}
