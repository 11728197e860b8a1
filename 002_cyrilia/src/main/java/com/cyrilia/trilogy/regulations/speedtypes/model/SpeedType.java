/*
 * Models a tree of speed types, each keyed by a UUID string and carrying a name, a description and
 * a default speed. addChild and the childWith factories set the child's parent link and subscribe
 * the parent to the child's events, so a change below is re-announced upward as a children event.
 * extract resolves a per-type value by climbing the parent links. readResolve must run after
 * deserialization to rebuild the transient change support and parent links.
 */
package com.cyrilia.trilogy.regulations.speedtypes.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.UUIDIdentifiable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.netbeans.api.annotations.common.CheckForNull;

public class SpeedType implements UUIDIdentifiable, PropertyChangeListener {

    private final String uuid;
    /**
     * Transient, so it is not written out; readResolve restores it from each parent's children
     * list, and it stays null on the root.
     */
    private transient SpeedType parent;
    public static final String PROP_NAME = "name";
    private String name;
    private static final String PROP_CHILDREN = "children";
    private List<SpeedType> children = new ArrayList<>();
    private static final String PROP_DEFAULT_SPEED = "defaultSpeed";
    private double defaultSpeed = 50;
    public static final String PROP_DESCRIPTION = "description";
    private String description = "";

    /**
     * Rejects a null or empty UUID with IllegalArgumentException, because equals and hashCode rely
     * on the UUID alone.
     */
    private SpeedType(String uuid) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(uuid), "UUID cannot be null or empty");
        this.uuid = uuid;
    }

    public static SpeedType withUUID(String uuid) {
        return new SpeedType(uuid);
    }

    public static SpeedType withRandomUUID() {
        return new SpeedType(UUID.randomUUID().toString());
    }

    /**
     * Fluent setters for building a type; unlike setName and setDescription, they fire no change
     * event.
     */
    public SpeedType withName(String name) {
        this.name = name;
        return this;
    }

    public SpeedType withDescription(String description) {
        this.description = description;
        return this;
    }

    public SpeedType childWithRandomUUID() {
        SpeedType child = SpeedType.withRandomUUID();
        addChild(child);
        return child;
    }

    public SpeedType childWithUUID(String uuid) {
        SpeedType child = SpeedType.withUUID(uuid);
        addChild(child);
        return child;
    }

    public List<SpeedType> getChildren() {
        return children;
    }

    public void addChild(SpeedType child) {
        Preconditions.checkNotNull(child);
        child.parent = this;
        children.add(child);
        child.addPropertyChangeListener(this);
        // PropertyChangeSupport suppresses an event only when old and new values are equal and
        // non-null, so passing null for both lets each structural change reach listeners.
        propertyChangeSupport.firePropertyChange(PROP_CHILDREN, null, null);
    }

    public void removeChild(SpeedType child) {
        Preconditions.checkNotNull(child);
        children.remove(child);
        child.removePropertyChangeListener(this);
        propertyChangeSupport.firePropertyChange(PROP_CHILDREN, null, null);
    }

    /**
     * Runs when transient fields are null, recreating the change support and resetting each direct
     * child's parent; each child's own readResolve handles its children. A missing children list
     * becomes an empty list.
     */
    public Object readResolve() {
        //Re-init change support
        propertyChangeSupport = new PropertyChangeSupport(this);
        //Reset parents
        if (children != null) {
            for (SpeedType child : children) {
                child.parent = this;
            }
        } else {
            children = new ArrayList<>();
        }
        return this;
    }

    /**
     * Returns the value mapped to the nearest type on the path up to the root, or null if none is
     * mapped. With a map holding only root to 80, a grandchild yields 80 after two steps up. A key
     * mapped to null stops the search and returns null.
     */
    public <T> T extract(Map<SpeedType, T> map) {
        if (map.containsKey(this)) {
            return map.get(this);
        } else if (this.parent != null) {
            return parent.extract(map);
        } else {
            return null;
        }
    }

    public double getDefaultSpeed() {
        return defaultSpeed;
    }

    public void setDefaultSpeed(double defaultSpeed) {
        double oldDefaultSpeed = this.defaultSpeed;
        this.defaultSpeed = defaultSpeed;
        // The values are boxed, so setting the same speed again fires no event.
        propertyChangeSupport.firePropertyChange(PROP_DEFAULT_SPEED, oldDefaultSpeed, defaultSpeed);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        propertyChangeSupport.firePropertyChange(PROP_DESCRIPTION, oldDescription, description);
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @CheckForNull
    public SpeedType getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Visits this type before its children, depth-first; SpeedTypes.getAll returns this order.
     */
    void accept(Consumer<SpeedType> consumer) {
        consumer.accept(this);
        for (SpeedType child : children) {
            child.accept(consumer);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        propertyChangeSupport.firePropertyChange(PROP_CHILDREN, null, null);
    }

    /**
     * Subscribes to the children only when the first listener arrives; the matching remove drops
     * those subscriptions once no listener is left.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!propertyChangeSupport.hasListeners(null)) {
            for (SpeedType child : children) {
                child.addPropertyChangeListener(this);
            }
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        if (!propertyChangeSupport.hasListeners(null)) {
            for (SpeedType child : children) {
                child.removePropertyChangeListener(this);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the UUID only, so two instances with the same UUID act as one key in
        // extract's map.
        return obj == this
                || obj instanceof SpeedType && uuid.equals(((SpeedType) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

}
