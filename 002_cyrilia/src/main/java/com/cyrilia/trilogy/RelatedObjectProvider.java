/*
 * Implementors supply only the Consumer form. The BiConsumer form passes null as each second
 * argument, and getRelatedObjects gathers the objects into an insertion-ordered set that drops
 * duplicates.
 */
package com.cyrilia.trilogy;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface RelatedObjectProvider {
    void applyToRelatedObjects(Consumer<Object> action);
    default void applyToRelatedObjects(BiConsumer<Object, Object> action) {
        applyToRelatedObjects(s -> action.accept(s, null));
    }
    
    default Set<Object> getRelatedObjects() {
        Set<Object> relatedObjects = new LinkedHashSet<>();
        applyToRelatedObjects(relatedObjects::add);
        return relatedObjects;
    }
}
