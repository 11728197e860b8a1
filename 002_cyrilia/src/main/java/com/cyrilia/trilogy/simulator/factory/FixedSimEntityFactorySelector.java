/*
 * Selector over a sponsor collection that is set at construction and returned unchanged on every
 * query.
 */
package com.cyrilia.trilogy.simulator.factory;

import java.util.Arrays;
import java.util.Collection;

public class FixedSimEntityFactorySelector extends SimEntityFactorySelector {

    private final Collection<SimEntityFactorySponsor> sponsors;

    public FixedSimEntityFactorySelector(Collection<SimEntityFactorySponsor> sponsors) {

        this.sponsors = sponsors;
    }

    public FixedSimEntityFactorySelector(SimEntityFactorySponsor... sponsors) {

        // Arrays.asList uses the passed array as backing storage, so this list cannot grow or
        // shrink.
        this.sponsors = Arrays.asList(sponsors);
    }

    @Override
    protected Collection<SimEntityFactorySponsor> getSponsors() {

        return sponsors;
    }
}
