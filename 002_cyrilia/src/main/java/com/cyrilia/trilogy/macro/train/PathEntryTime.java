/*
 * Holds a typed, named time value and leaves its meaning to the TimeType. Given an actual path
 * entry, the type computes a lower bound for departure time. getDescription pairs the type's
 * description with that bound, formatted through SecondsAsTime.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Strings;
import com.cyrilia.trilogy.SecondsAsTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PathEntryTime implements Serializable {
	private final TimeType type;
	private final String name;
	/**
	 * toString formats it with SecondsAsTime, and the type receives it when computing the
	 * departure lower bound.
	 */
	private final int value;

	public PathEntryTime(TimeType type, String name, int value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
	public TimeType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
	
	/**
	 * May return null; getDescription then leaves out the bound fragment.
	 */
	public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry pathEntry) {
		return type.getDepartureTimeLowerBound(pathEntry, value);
	}
	
	public String getShortDescription() {
		return String.format("%s (%s)", type, name);
	}
	
	/**
	 * Holds at most two fragments and drops each one that is missing, so the list is empty when
	 * the type has no description and the bound is null.
	 */
	public List<String> getDescription(MacroTrainActualPathEntry pathEntry) {
		List<String> descriptionFragments = new ArrayList<>(2);
		String entryTimeTypeDescription = type.getDescription();
		if (!Strings.isNullOrEmpty(entryTimeTypeDescription)) {
			descriptionFragments.add(entryTimeTypeDescription);
		}
		
		Integer departureTimeLowerBound = getDepartureTimeLowerBound(pathEntry);
		if (departureTimeLowerBound != null) {
			descriptionFragments.add("Departure time lower bound: " + SecondsAsTime.toString(departureTimeLowerBound.intValue()));
		}
		return descriptionFragments;
	}

	@Override
	public String toString() {
		return String.format("%s: %s (%s)", type, SecondsAsTime.toString(value), name);
	}

	/**
	 * Uses type and name but not value, so two times that differ only in value are equal and
	 * collapse into one set entry.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 23 * hash + Objects.hashCode(this.type);
		hash = 23 * hash + Objects.hashCode(this.name);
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
		final PathEntryTime other = (PathEntryTime) obj;
		if (!Objects.equals(this.name, other.name)) {
			return false;
		}
		if (this.type != other.type) {
			return false;
		}
		return true;
	}
	
}
