/*
 * Selector whose sponsors are read from a lookup once, at construction. Sponsors that need context
 * are replaced by the sponsor they create for that same lookup. The list keeps the lookup's order,
 * which decides which sponsor wins in the base class.
 */
package com.cyrilia.trilogy.simulator.factory;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Lookup;

public class ContextAwareSimEntityFactorySelector extends SimEntityFactorySelector {

    private final Collection<SimEntityFactorySponsor> sponsors;

    public ContextAwareSimEntityFactorySelector(Lookup context) {

        Collection<? extends SimEntityFactorySponsor> availableSponsors = context.lookupAll(SimEntityFactorySponsor.class);

        sponsors = new ArrayList<>(availableSponsors.size());

        for (SimEntityFactorySponsor sponsor : availableSponsors) {

            if (sponsor instanceof ContextAwareSimEntityFactorySponsor) {

                sponsor = ((ContextAwareSimEntityFactorySponsor) sponsor).createFactorySponsorFor(context);
            }

            sponsors.add(sponsor);
        }
    }

    @Override
    protected Collection<SimEntityFactorySponsor> getSponsors() {

        return sponsors;
    }
}
