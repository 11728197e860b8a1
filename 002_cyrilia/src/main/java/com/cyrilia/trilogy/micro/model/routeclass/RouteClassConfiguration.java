/*
 * Settings of one route class on one route: the class name, which never changes, and an enabled
 * flag whose changes go through an undo-aware change support. The owner route and the support are
 * transient. After reading, readResolve rebuilds the support, and the owner is set through the
 * package-private setOwner. Clones get a fresh support, and equality uses the runtime class, the
 * class name and the flag.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * The settings of one route class on a route. Subclasses need a constructor taking the route
 * class name and the owner route, and must stay cloneable.
 */
public class RouteClassConfiguration implements Cloneable {

    public static final String PROP_ENABLED = "enabled";

    private final String routeClassName;

    private boolean enabled;

    /**
     * Not serialized, so it is null after reading until setOwner is called.
     */
    private transient MicroRoute owner;

    /**
     * Transient; readResolve and clone each replace it with one bound to the right instance.
     */
    protected transient UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    public RouteClassConfiguration(final String routeClassName, final MicroRoute owner) {
        this.routeClassName = routeClassName;
        this.owner = owner;
    }

    public Object readResolve() {
        // Transient fields come back null after deserialization, so without this, setEnabled and
        // the listener methods would throw NullPointerException.
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }

    public String getRouteClassName() {
        return routeClassName;
    }

    public MicroRoute getOwner() {
        return owner;
    }

    void setOwner(MicroRoute owner) {
        this.owner = owner;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        // Calls the support even when the value is unchanged, passing the setter along with the
        // old and new values.
        propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldEnabled, enabled, this::setEnabled);
    }

    /**
     * Whether the settings are the class's defaults.
     */
    public boolean isDefaultConfiguration() {
        // The base class never reports defaults; subclasses override this.
        return false;
    }

    protected void revertToDefault() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The clone has no listeners; its owner is set by the caller.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the class name and the owner are shared with the
        // original.
        RouteClassConfiguration clone = (RouteClassConfiguration) super.clone();
        // A new support keeps listeners of the original from hearing changes made to the clone.
        clone.propertyChangeSupport = new UndoRedoPropertyChangeSupport(clone);
        return clone;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; the owner is left out, so equal settings on different
        // routes have equal hashes.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.routeClassName);
        hash = 37 * hash + (this.enabled ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing runtime classes means a subclass instance never equals a base-class instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RouteClassConfiguration other = (RouteClassConfiguration) obj;
        return this.enabled == other.enabled && Objects.equals(this.routeClassName, other.routeClassName);
    }
}
