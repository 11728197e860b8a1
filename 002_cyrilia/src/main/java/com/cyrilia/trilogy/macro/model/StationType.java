/*
 * Classifies macro stations. Station has interlocking and exit signals, Junction has interlocking
 * only, and Other counts as optional.
 */
package com.cyrilia.trilogy.macro.model;

public enum StationType {
	Station,
	Junction,
	Halt,
	Other;

	public boolean isStation() {
		return this == Station;
	}

	public boolean hasInterlocking() {
		return this == Station
			|| this == Junction;
	}

	public boolean hasExitSignals() {
		return this == Station;
	}

	public boolean isOptional() {
		return this == Other;
	}
}
