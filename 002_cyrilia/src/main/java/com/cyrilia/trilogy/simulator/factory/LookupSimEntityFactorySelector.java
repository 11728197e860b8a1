/*
 * Selector that asks the lookup for its sponsors on every request, so it uses whatever sponsors
 * the lookup holds at the time of each call.
 */
package com.cyrilia.trilogy.simulator.factory;

import java.util.Collection;

import org.openide.util.Lookup;

public class LookupSimEntityFactorySelector extends SimEntityFactorySelector {

    private final Lookup lookup;

    public LookupSimEntityFactorySelector(Lookup lookup) {

        this.lookup = lookup;
    }

    @Override
    protected Collection<? extends SimEntityFactorySponsor> getSponsors() {

        return lookup.lookupAll(SimEntityFactorySponsor.class);
    }
}
