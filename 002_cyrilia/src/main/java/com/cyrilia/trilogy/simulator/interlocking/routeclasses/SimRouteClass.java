package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

import java.util.Set;

/**
 * A simulation route of a specific class.
 * <p>The behavior of the route is determined by the class
 * ever since the route was requested.</p>
 */
public interface SimRouteClass extends SimRoute {
    /**
     * Gets the route's class.
     *
     * @return the route's class.
     */
    RouteClass getRouteClass();

    /**
     * Determines if this route is preferred from the given hints.
     *
     * @param dispatchingHints the dispatching hints that may include this route as a hint
     * @return true if this class is preferred
     */
    default boolean isPreferred(Set<DispatchingHint> dispatchingHints) {
        // By default no hint makes a route class preferred; subclasses override to opt in.
        return false;
    }

    /**
     * Determines if this route class is allowed from the given hints
     *
     * @param dispatchingHints the dispatching hints that were emitted for specific routes.
     * @return true if the route class is allowed
     */
    default boolean isAllowed(Set<DispatchingHint> dispatchingHints) {
        // By default every class is allowed whatever the hints say.
        return true;
    }
}
