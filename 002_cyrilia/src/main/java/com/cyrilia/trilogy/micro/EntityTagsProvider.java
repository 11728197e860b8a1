package com.cyrilia.trilogy.micro;

import com.cyrilia.trilogy.micro.model.EntityTag;

/**
 * Provides entity tags for a given entity class.
 */
public interface EntityTagsProvider {
    String getCode();
    String getDisplayName();
    String getShortDescription();
    
    /**
     * Returns the tags this provider offers for the given entity class.
     */
    Iterable<EntityTag> getTagsFor(Class<?> entityClass);
}
