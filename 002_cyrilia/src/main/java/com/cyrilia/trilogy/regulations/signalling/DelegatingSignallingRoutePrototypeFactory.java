/*
 * Creates a route prototype by asking factories in turn: first those in the call's context Lookup,
 * then those found in the global Lookup at construction. The first factory whose isSupported
 * accepts the path builds the result. If none does, an adapter over the path is returned.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Collection;

import org.openide.util.Lookup;

public class DelegatingSignallingRoutePrototypeFactory
        extends SignallingRoutePrototypeFactory {

    private final Collection<? extends SelectableSignallingRoutePrototypeFactory> defaultFactories;

    public DelegatingSignallingRoutePrototypeFactory() {
        // Global factories are looked up once here, not on each call.
        this.defaultFactories = Lookup.getDefault().lookupAll(SelectableSignallingRoutePrototypeFactory.class);
    }

    @Override
    public SignallingRoutePrototype doCreatePrototype(SignallingRoutePath path, Lookup context) {
        // Context factories take precedence over the global ones.
        for (SelectableSignallingRoutePrototypeFactory factory : context.lookupAll(SelectableSignallingRoutePrototypeFactory.class))
            if (factory.isSupported(path, context))
                return factory.create(path, context);

        for (SelectableSignallingRoutePrototypeFactory factory : defaultFactories)
            if (factory.isSupported(path, context))
                return factory.create(path, context);

        // Fallback used when no factory supports the path.
        return new SignallingRoutePrototypeAdapter(path);
    }

}
