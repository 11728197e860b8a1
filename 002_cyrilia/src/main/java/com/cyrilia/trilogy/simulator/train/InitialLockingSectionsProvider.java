package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;

import java.util.Set;

/**
 * Represents a source of initially locked sections for a train path, in case the train path is already allocated at the time presenting the source to a consumer.
 */
public interface InitialLockingSectionsProvider {
    
    /**
     * The initially locked locking sections when the provider is first presented to the consumer. Generally, sequentially
     * provided locking sections are not accounted in this list.
     * @return The initially locked locking sections.
     */
    public Set<SimLockingSection> getInitialLockedSections();
}
