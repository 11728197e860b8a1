/*
 * Holds a location's tiploc code and name; equality, hashing, ordering and toString use only the
 * tiploc, so two locations with the same tiploc but different names are equal.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.util.Objects;

public class Location implements Comparable {

	protected final String tiploc;
	protected final String name;

	public Location(String tiploc, String name) {
		this.tiploc = tiploc;
		this.name = name;
	}

	public String getTiploc() {
		return tiploc;
	}

	public String getName() {
		return name;
	}

	/**
	 * Picks the field named by the Journey constant: NAME gives the name, TIPLOC the tiploc, and
	 * any other constant returns null.
	 */
	public String getValue(Journey type) {
		switch (type) {
		case NAME:
			return getName();
		case TIPLOC:
			return getTiploc();
		}

		return null;
	}

	public int compareToLocation(Location o) {
		return this.tiploc.compareTo(o.tiploc);
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + Objects.hashCode(this.tiploc);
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
		if (!(obj instanceof Location)) {
			return false;
		}
		final Location other = (Location) obj;
		if (!Objects.equals(this.tiploc, other.tiploc)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Location{" + "tiploc=" + tiploc + '}';
	}

	@Override
	public int compareTo(Object o) {
		// The cast is unchecked, so comparing with a non-Location throws ClassCastException.
		return this.compareToLocation((Location) o);
	}
}
