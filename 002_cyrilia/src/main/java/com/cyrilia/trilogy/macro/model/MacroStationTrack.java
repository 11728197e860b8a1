/*
 * A named track inside a station, usable wherever an OperationControlPoint is expected; its code
 * and descriptions combine the owning station's code and name with this track's name. Equality
 * rests on the UUID only, the id is drawn from the owner's model, and the optional length has to
 * be checked with isLengthSet before getLength is called. The station back reference is transient
 * and is set again by MacroStation.readResolve.
 */
package com.cyrilia.trilogy.macro.model;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.ModelEntity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class MacroStationTrack implements OperationControlPoint, ModelEntity {

	private final long id;
	private final String uuid;
	private transient MacroStation macroStation;
	
	private final String name;
	private final Double length;
	
	/**
	 * The owner must already hold a model, since the id is drawn from
	 * owner.getMacroModel().assignId(); this constructor leaves the length null.
	 */
	public MacroStationTrack(String name, MacroStation owner, String uuid) {
		this.uuid = uuid;
		this.macroStation = owner;		
		this.name = name;
		this.id = owner.getMacroModel().assignId();
		this.length = null;
	}
	
	public MacroStationTrack(String name, MacroStation owner, String uuid, Double length) {
		this.uuid = uuid;
		this.macroStation = owner;		
		this.name = name;
		this.id = owner.getMacroModel().assignId();
		this.length = length;
	}

	/**
	 * True only for a track with the same UUID; a station never matches because equals requires
	 * the same class.
	 */
	@Override
	public boolean matches(OperationControlPoint other) {
		return this.equals(other);
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	public boolean isLengthSet() {
		return this.length != null;
	}
	
	/**
	 * Throws IllegalStateException "Track length not set" when the track was built without a
	 * length; otherwise returns the unboxed value.
	 */
	public double getLength() {
		Preconditions.checkState(this.length != null, "Track length not set");
		return this.length;
	}
	
	public String getUUID() {
		return uuid;
	}

	@Override
	public MacroStation getMacroStation() {
		return macroStation;
	}

	/**
	 * Package-private, so only classes in this package, such as MacroStation.readResolve, can
	 * re-attach a track to a station.
	 */
	void setMacroStation(MacroStation macroStation) {
		this.macroStation = macroStation;
	}
	
	@Override
	public String toString() {
		return macroStation.getCode() + "/" + name + " (" + macroStation.getName() + " - " + macroStation.getStationType() + ")";
	}
	
	public String getTrackDescription() {
		return macroStation.getCode() + "/" + name;
	}
	
	/**
	 * Station code and track name joined by a slash, for example "ABC/2" for track 2 of station
	 * ABC.
	 */
	@Override
	public String getCode() {
		return macroStation.getCode() + "/" + name;
	}
	
	@Override
	public String getOCPDescription() {
		return macroStation.getCode() + "/" + name + " (" + macroStation.getName() + ")";
	}
	
	@Override
	public long getId() {
		return id;
	}

	private transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	public Object readResolve() {
		propertyChangeSupport = new PropertyChangeSupport(this);
		return this;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 19 * hash + Objects.hashCode(this.uuid);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MacroStationTrack other = (MacroStationTrack) obj;
		if (!Objects.equals(this.uuid, other.uuid)) {
			return false;
		}
		return true;
	}
}
