/*
 * Holds the sorted set of power supplies an edge offers and picks one for a train. Adding a supply
 * that is not yet present tells listeners, giving them copies of the set before and after the
 * change. selectPowerSupply first looks for a supply both offered here and supported by the train,
 * then falls back to an autonomous supply the train supports.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * The power supplies available on an edge.
 */
public class AvailablePowerSupplies {

    public static final String PROP_AVAILABLE_POWER_SUPPLIES = "availablePowerSupplies";

    /**
     * A TreeSet keeps its elements sorted, so selectPowerSupply returns the lowest-sorted supply
     * the train supports.
     */
    private Set<PowerSupply> availablePowerSupplies = new TreeSet<>();

    /**
     * Transient, so readResolve recreates it after the object is read back.
     */
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public AvailablePowerSupplies() {
    }

    public AvailablePowerSupplies(AvailablePowerSupplies availablePowerSupplies) {
        // Copies only the supplies; listeners registered on the source are not carried over.
        this.availablePowerSupplies.addAll(availablePowerSupplies.availablePowerSupplies);
    }

    /**
     * Called after deserialization, where the transient support is absent and the set may be null;
     * both are rebuilt so later adds and listener calls work.
     */
    public Object readResolve() {
        if (availablePowerSupplies == null) {
            availablePowerSupplies = new TreeSet<>();
        }
        propertyChangeSupport = new PropertyChangeSupport(this);
        return this;
    }

    public void addAvailablePowerSupply(PowerSupply powerSupply) {
        // The snapshot is taken before the add so that the event's old value differs from its new
        // value.
        Set<PowerSupply> oldAvailablePowerSupplies = new TreeSet<>(availablePowerSupplies);
        // A duplicate makes add return false, so no event is fired.
        if (availablePowerSupplies.add(powerSupply)) {
            propertyChangeSupport.firePropertyChange(PROP_AVAILABLE_POWER_SUPPLIES, oldAvailablePowerSupplies, new TreeSet<>(availablePowerSupplies));
        }
    }

    /**
     * The first available power supply the train supports; else an autonomous one it supports;
     * else null.
     */
    public PowerSupply selectPowerSupply(Collection<PowerSupply> supportedPowerSupplies) {
        for (PowerSupply powerSupply : availablePowerSupplies) {
            if (supportedPowerSupplies.contains(powerSupply)) {
                return powerSupply;
            }
        }
        // Example: offered {A}, train supports {C}, C autonomous: the first loop finds nothing and
        // C is returned. The order of the caller's collection decides between several autonomous
        // supplies.
        for (PowerSupply powerSupply : supportedPowerSupplies) {
            if (powerSupply.isAutonomous()) {
                return powerSupply;
            }
        }
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        return availablePowerSupplies.toString();
    }
}
