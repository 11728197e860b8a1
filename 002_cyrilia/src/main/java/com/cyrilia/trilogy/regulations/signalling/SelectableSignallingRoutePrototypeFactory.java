package com.cyrilia.trilogy.regulations.signalling;

import org.openide.util.Lookup;

/**
 * Factory offering a route prototype for a route path when its context supports it; isSupported is
 * checked before create.
 */
public interface SelectableSignallingRoutePrototypeFactory
{
    /**
     * Checks if this factory is supported in the specified context.
     *
     * @param routePath             The route path.
     * @param context               The context.
     * @return true if this factory is supported.
     */
    boolean isSupported(SignallingRoutePath routePath, Lookup context);

    /**
     * Creates a new instance based on the given context.
     *
     * @param routePath             The route path.
     * @param context               The context.
     * @return the route prototype.
     */
    SignallingRoutePrototype create(SignallingRoutePath routePath, Lookup context);
}
