/*
 * Keeps an ordered list of power supplies, finds them by UUID, picks a default and passes on
 * change events. It listens to its children only while it has listeners of its own. The first
 * listener added subscribes it to every supply, and a newly added supply is subscribed if
 * listeners exist. Removing the last listener unsubscribes all supplies. Child events are
 * forwarded unchanged through propertyChange. Changes to the list fire PROP_POWER_SYSTEMS with
 * null old and new values. readResolve rebuilds the transient support after deserialization.
 */
package com.cyrilia.trilogy.regulations.powersupplies.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.netbeans.api.annotations.common.CheckForNull;
import org.netbeans.api.annotations.common.NonNull;

public class PowerSupplies implements PowerSupplyResolver,
		PropertyChangeListener {
	public static final String MIME_TYPE = "text/powersupplies+xml";

	public static final String PROP_POWER_SYSTEMS = "powerSupplies";

	private List<PowerSupply> powerSupplies = new ArrayList<>();

	private PowerSupply defaultPowerSupply;

	public PowerSupplies() {
	}

	public PowerSupplies(PowerSupply defaultPowerSupply) {
		this.defaultPowerSupply = defaultPowerSupply;
		powerSupplies.add(defaultPowerSupply);
	}

	@Override
	@CheckForNull
	public PowerSupply fromUUID(String uuid) {
		for (PowerSupply powerSupply : powerSupplies) {
			// A null uuid argument never matches, because equals(null) is false, so the lookup
			// returns null.
			if (powerSupply.getUUID().equals(uuid)) {
				return powerSupply;
			}
		}
		return null;
	}

	public void addPowerSupply(@NonNull PowerSupply powerSupply) {
		powerSupplies.add(Objects.requireNonNull(powerSupply, "powerSupply cannot be null"));
		if (propertyChangeSupport.hasListeners(null)) {
			powerSupply.addPropertyChangeListener(this);
		}
        // The old and new values are both null. PropertyChangeSupport skips an event only when the
        // values are equal and non-null, so this event always reaches listeners.
        propertyChangeSupport.firePropertyChange(PROP_POWER_SYSTEMS, null, null);
	}

	public void clearPowerSupplies() {
		powerSupplies.clear();
		// The explicit default is cleared together with the list.
		defaultPowerSupply = null;
		propertyChangeSupport.firePropertyChange(PROP_POWER_SYSTEMS, null, null);
	}

	@Override
	public PowerSupply getDefaultPowerSupply() {
		// With no explicit default and the list [A, B], this returns A. With no explicit default
		// and an empty list, it returns null.
		return defaultPowerSupply != null ? defaultPowerSupply : powerSupplies
				.isEmpty() ? null : powerSupplies.get(0);
	}

	/**
	 * The supply is neither checked for list membership nor announced by an event.
	 */
	public void setDefaultPowerSupply(PowerSupply defaultPowerSupply) {
		this.defaultPowerSupply = defaultPowerSupply;
	}

	@Override
	@NonNull
	public Collection<PowerSupply> getPowerSupplies() {
		return Collections.unmodifiableCollection(powerSupplies);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		propertyChangeSupport.firePropertyChange(evt);
	}

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!propertyChangeSupport.hasListeners(null)) {
            //listen for all changes in children first listener added
            for (PowerSupply powerSupply : powerSupplies) {
                powerSupply.addPropertyChangeListener(this);
            }
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        if (!propertyChangeSupport.hasListeners(null)) {
            //no more listeners left, stop listening children
            for (PowerSupply powerSupply : powerSupplies) {
                powerSupply.removePropertyChangeListener(this);
            }
        }
    }    
    private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public Object readResolve() {
        propertyChangeSupport = new PropertyChangeSupport(this);
        // XStream may build this object without running field initializers, so the list can arrive
        // null and is recreated here empty.
        if (powerSupplies == null) {
            powerSupplies = new ArrayList<>();
        }
        return this;
    }

    public void notifySave() {
    }

}
