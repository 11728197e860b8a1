/*
 * Represents one power supply with a fixed UUID, a name, a description and an autonomous flag.
 * Instances are created through withUUID or withRandomUUID and then filled in by withName,
 * withDescription and autonomous, which change fields without firing events. The setters fire
 * change events through an undo/redo property change support, passing along the setter itself.
 * Ordering and toString both use the name.
 */
package com.cyrilia.trilogy.regulations.powersupplies.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.undo.UndoRedoPropertyChangeSupport;

import java.beans.PropertyChangeListener;
import java.util.UUID;

public class PowerSupply implements Comparable<PowerSupply>, UUIDIdentifiable {
	private final String uuid;

	public static final String PROP_AUTONOMOUS = "autonomous";

	private boolean autonomous;

	public static final String PROP_NAME = "name";

	private String name;

	public static final String PROP_DESCRIPTION = "description";

	private String description = "";

	private PowerSupply(String uuid) {
		// Throws IllegalArgumentException for a null or empty UUID, so lookups can call getUUID
		// without null checks.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(uuid), "UUID cannot be null or empty");
		this.uuid = uuid;
		// The name starts as the UUID, so a supply created without withName still shows a label.
		this.name = uuid;
	}

	public static PowerSupply withUUID(String uuid) {
		return new PowerSupply(uuid);
	}

	public static PowerSupply withRandomUUID() {
		return new PowerSupply(UUID.randomUUID().toString());
	}

	public PowerSupply withName(String name) {
        this.name = name;
		return this;
	}

	public PowerSupply withDescription(String description) {
		this.description = description;
		return this;
	}

	public PowerSupply autonomous() {
		this.autonomous = true;
		return this;
	}

	@Override
	public String getUUID() {
		return uuid;
	}

	public boolean isAutonomous() {
		return autonomous;
	}

	public void setAutonomous(boolean autonomous) {
		boolean oldAutonomous = this.autonomous;
		this.autonomous = autonomous;
		propertyChangeSupport.firePropertyChange(PROP_AUTONOMOUS, oldAutonomous, autonomous, this::setAutonomous);
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		propertyChangeSupport.firePropertyChange(PROP_NAME, oldName, name, this::setName);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String oldDescription = this.description;
		this.description = description;
		propertyChangeSupport.firePropertyChange(PROP_DESCRIPTION, oldDescription, description, this::setDescription);
	}

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }    
	transient protected UndoRedoPropertyChangeSupport propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);

    /**
     * The transient support is not restored by deserialization, so it is rebuilt here; otherwise
     * adding listeners would fail after loading.
     */
    public Object readResolve() {
        propertyChangeSupport = new UndoRedoPropertyChangeSupport(this);
        return this;
    }	

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(PowerSupply o) {
		// Uses String.compareTo, so the order is case-sensitive and a null name on either side
		// throws NullPointerException.
		return name.compareTo(o.name);
	}
}
