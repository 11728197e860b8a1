/*
 * Defines the contract for model entities: a numeric id and a name, lifecycle hooks around adding
 * and removing, and a display type. No-op or fallback defaults mean implementers override only
 * what they need.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Strings;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

public interface ModelEntity extends RelatedObjectProvider, ChangeSource {
    
    public long getId();
    
    public default void notifyAdded() {
        // By default it does nothing
    }
    
    public default void beforeRemoved() {
        // By default it does nothing
    }
    
    public default void notifyRemoved() {
        // By default it does nothing
    }
    
    public String getName();
    
    public default String getNameOrId() {
        String name = getName();
        if (Strings.isNullOrEmpty(name)) {
            long id = this.getId();
            // A null or empty name falls back to the id, such as "#42".
            return "#" + id;
        }
        return name;
    }
    
    @Override
    public default void applyToRelatedObjects(Consumer<Object> consumer) {}
    
    public default String getEntityType() {
        try {
            return Introspector.getBeanInfo(this.getClass()).getBeanDescriptor().getDisplayName();
        } catch (IntrospectionException | RuntimeException ex) {
            return null;
        }
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
    public default String getComment() {
        return null;
    }
    
}
