/*
 * Default braking system, registered both as a BrakingSystem and under its own class so that the
 * static instance can be fetched from the service registry.
 */
package com.cyrilia.trilogy.regulations.braking;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Default braking system implementation, that is going to be used if no other ones are defined.
 */
@ServiceProviders({@ServiceProvider(service = BrakingSystem.class), @ServiceProvider(service = DefaultBrakingSystem.class)})
public class DefaultBrakingSystem implements BrakingSystem {
    // Fetched from the default Lookup rather than constructed, so getInstance returns the
    // registered object; this runs when the class is loaded.
    private static final DefaultBrakingSystem INSTANCE =
        Lookup.getDefault().lookup(DefaultBrakingSystem.class);

    @Override
    public String getCode() {
        return "Default";
    }

    public static DefaultBrakingSystem getInstance() {
        return INSTANCE;
    }

    // Equality goes by type, so any two instances compare equal.
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DefaultBrakingSystem;
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
