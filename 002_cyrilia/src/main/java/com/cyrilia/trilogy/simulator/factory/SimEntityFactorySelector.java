/*
 * Base for factories that pick the first sponsor, in getSponsors order, whose isSupported accepts
 * the source and required type, and let that sponsor create the entity. Subclasses only decide
 * where the sponsors come from.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.SimEntity;

import java.util.Collection;

public abstract class SimEntityFactorySelector implements SimEntityFactory.WithFallback {

    protected abstract Collection<? extends SimEntityFactorySponsor> getSponsors();

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        Preconditions.checkArgument(source != null);
        Preconditions.checkArgument(requiredEntityType != null);

        for (SimEntityFactorySponsor sponsor : getSponsors()) {

            if (sponsor.isSupported(source, requiredEntityType)) {

                return sponsor.createEntityFor(source, requiredEntityType);
            }
        }

        // With no matching sponsor the plain overload throws UnsupportedOperationException, the
        // signal that WithFallbackAdapter turns into a fallback.
        throw new UnsupportedOperationException("Unsupported conversion: from " + source.getClass().getSimpleName() + " to " + requiredEntityType.getSimpleName() + " for " + source);
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        Preconditions.checkArgument(source != null);
        Preconditions.checkArgument(requiredEntityType != null);

        for (SimEntityFactorySponsor sponsor : getSponsors()) {

            if (sponsor.isSupported(source, requiredEntityType)) {

                // The matching sponsor is called without the fallback; orElse runs only when no
                // sponsor claims the request.
                return sponsor.createEntityFor(source, requiredEntityType);
            }
        }

        return orElse.get();
    }
}
