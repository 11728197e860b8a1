/*
 * Wraps the root of one speed type tree and answers lookups by flattening the tree on each call.
 * Listeners registered here receive each event the root fires. The subscription to the root exists
 * only while at least one listener is registered.
 */
package com.cyrilia.trilogy.regulations.speedtypes.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

public class SpeedTypes implements SpeedTypeResolver, PropertyChangeListener {

    public static final String MIME_TYPE = "text/speedtypes+xml";

    private final SpeedType root;

    public SpeedTypes(SpeedType root) {
        this.root = root;
    }

    @Override
    public SpeedType getRoot() {
        return root;
    }

    @Override
    public SpeedType fromUUID(String uuid) {
        // Linear scan over a freshly built list, so each lookup walks the whole tree; returns null
        // when no UUID matches.
        for (SpeedType speedType : getAll()) {
            if (speedType.getUUID().equals(uuid)) {
                return speedType;
            }
        }
        return null;
    }

    @Override
    public List<SpeedType> getAll() {
        List<SpeedType> all = new ArrayList<>();
        root.accept(speedType -> {
            all.add(speedType);
        });
        return all;
    }

    public void notifySave() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Passes the root's event on unchanged, keeping the root as its source.
        propertyChangeSupport.firePropertyChange(evt);
    }

    /**
     * The first listener triggers the subscription to the root; the last removal cancels it.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!propertyChangeSupport.hasListeners(null)) {
            root.addPropertyChangeListener(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        if (!propertyChangeSupport.hasListeners(null)) {
            root.removePropertyChangeListener(this);
        }
    }

    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Recreates the transient change support after deserialization; without it, adding a listener
     * would throw NullPointerException.
     */
    public Object readResolve() {
        //Re-init change support
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

}
