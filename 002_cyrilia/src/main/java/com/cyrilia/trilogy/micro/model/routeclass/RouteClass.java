/*
 * Describes a pluggable kind of route, found through the default Lookup, together with static
 * helpers that list the registered kinds, narrow them to a signalling system or a route, and
 * resolve one by name. The defaults give a kind an empty description, a one-letter abbreviation,
 * availability on every signalling route, off by default, no superseding, and the route itself as
 * its signalling route. Narrowing by route goes through narrowing by signalling system, so the
 * superseding rule applies in both.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;

public interface RouteClass<T extends RouteClassConfiguration> {

    /**
     * Evaluated once when the interface is initialised; every static helper below iterates this
     * collection.
     */
    static final Collection<? extends RouteClass> ALL_ROUTE_CLASSES
            = Lookup.getDefault().lookupAll(RouteClass.class);
    
    public String getName();

    public String getDisplayName();

    public default String getDescription() {
        return "";
    }
    
    public default String getAbbreviation() {
        // For example, the name "standard" gives the abbreviation "S".
        return getName().substring(0,1).toUpperCase();
    }
    
    public boolean isAvailableForSignallingSystem(SignallingSystem signallingSystem);

    public default boolean isAvailableForSignallingRoute(SignallingRoute signallingRoute) {
        return true;
    }
    
    public Class<T> getConfigurationClass();

    public default boolean isEnabledByDefault() {
        return false;
    }
    
    public default boolean supersede(RouteClass other) {
        return false;
    }
    
    public static Iterable<? extends RouteClass> getAvailableClasses() {
        return ALL_ROUTE_CLASSES;
    }
    
    /**
     * The first pass keeps the classes available for the system; the second drops every kept class
     * that some other kept class supersedes. For example, with A and B both available and
     * A.supersede(B) true, only A is returned. A class whose supersede returns true for itself
     * also removes itself.
     */
    public static Iterable<? extends RouteClass> getAvailableClasses(SignallingSystem signallingSystem) {
        
        List<RouteClass> availableClasses = new ArrayList<>();
        
        for (RouteClass routeClass : ALL_ROUTE_CLASSES) {
            
            if (routeClass.isAvailableForSignallingSystem(signallingSystem)) {
                availableClasses.add(routeClass);
            }
        }
        
        availableClasses.removeIf(
                availableClass -> Iterables.any(availableClasses,
                supersedingClass -> supersedingClass.supersede(availableClass)));
        
        return availableClasses;
    }
    
    /**
     * FluentIterable.filter is lazy, so isAvailableForSignallingRoute runs each time the result is
     * iterated, against the list built once for the route's signalling system.
     */
    public static Iterable<? extends RouteClass> getAvailableClasses(MicroRoute route) {
        return FluentIterable.from(getAvailableClasses(route.getSignallingSystem()))
            .filter(routeClass -> routeClass.isAvailableForSignallingRoute(route));
    }
    
    /**
     * True only if at least one class survives both the availability filter and the superseding
     * pass.
     */
    public static boolean isSignallingSystemSupported(SignallingSystem signallingSystem) {
        return !Iterables.isEmpty(getAvailableClasses(signallingSystem));
    }

    /**
     * The name must match exactly, case included. An unknown or null name never matches and ends
     * in IllegalArgumentException rather than a null return.
     */
    public static RouteClass getClass(String className) {
        for (RouteClass routeclass : ALL_ROUTE_CLASSES)
            if (routeclass.getName().equals(className)) return routeclass;
        
        throw new IllegalArgumentException("Unknown route class: " + className);
    }
    
    public default SignallingRoute getSignallingRoute(MicroRoute route) {
        return route;
    }

}
