package com.cyrilia.trilogy.rollingstock.model.engines;

import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.rollingstock.TrainsetPart;

import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Base engine: a trainset part with its own identity (uuid and name).
 */
public abstract class Engine implements TrainsetPart, UUIDIdentifiable {

    protected String uuid;
    protected String name;
    /**
     * Transient, so it is not saved. readResolve rebuilds it after loading.
     */
    protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * @deprecated Usare un costruttore parametrico.
     */
    @Deprecated
    public Engine() {
    }

    public Engine(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * Gives the copy a new identity and a new listener support; the subclass copies the rest.
     */
    protected Engine(String uuid, String name, Engine that) {
        this(uuid, name);
    }

    /**
     * @return una copia del locomotore
     */
    public abstract Engine copy(String uuid, String name);

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFreight() {
        // Engines count as non-freight unless a subclass overrides this.
        return false;
    }

    /**
     * Called after loading: listener support is transient and has to be recreated.
     */
    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Equality and hash depend only on the uuid and the exact class.
     */
    @Override
    public int hashCode() {
        // A null uuid hashes to 0, so engines of one class with null uuids are all equal. The same
        // uuid on different classes is never equal.
        return Objects.hashCode(uuid);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.uuid, ((Engine) obj).uuid);
    }
}
