/*
 * Sponsor that produces a context-bound sponsor to be used in its place.
 */
package com.cyrilia.trilogy.simulator.factory;

import org.openide.util.Lookup;

public interface ContextAwareSimEntityFactorySponsor extends SimEntityFactorySponsor {

    SimEntityFactorySponsor createFactorySponsorFor(Lookup context);
}
