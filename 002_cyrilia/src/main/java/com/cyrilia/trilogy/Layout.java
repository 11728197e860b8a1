/*
 * Holds the layout of a model: a grid step and one layout item per model entity, keyed by the
 * entity's id. Items are looked up by entity and exposed read-only, and listeners can register for
 * property changes.
 */
package com.cyrilia.trilogy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Layout implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public static final int GRID_STEP_DEFAULT = 25;

    private final int gridStep;
    private final Map<Long, LayoutItem> items = new HashMap<>();
    
    public Layout() {
        this.gridStep = GRID_STEP_DEFAULT;
    }

    public Layout(int gridStep) {
        this.gridStep = gridStep;
    }
    
    public int getGridStep() {
        // A step of zero, as from new Layout(0), is treated as the default of 25.
        return gridStep == 0 ? GRID_STEP_DEFAULT : gridStep;
    }
    
    public void addItem(LayoutItem layoutItem) {
        // A second item with the same model id replaces the first.
        items.put(layoutItem.getModelId(), layoutItem);
    }
    
    public Map<Long, LayoutItem> getItems() {
        return Collections.unmodifiableMap(items);
    }
    
    public LayoutItem getItem(ModelEntity modelEntity) {
        return items.get(modelEntity.getId());
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private transient PropertyChangeSupport propertyChangeSupport
            = new PropertyChangeSupport(this);

    /**
     * Transient fields come back null after Java deserialisation, so the change support is
     * recreated here before the object is used.
     */
    public Object readResolve() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return this;
    }
}
