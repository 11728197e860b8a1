/*
 * Names three interpolation filters and maps them to and from text labels; parsing lowercases and
 * trims the input, and every unrecognised label falls back to ANY.
 */
package com.cymelia.bulkreroute;

public enum InterpolationType {
	INTERPOLATO,
	NON_INTERPOLATO,
	ANY;

	public static InterpolationType fromString(String s) {
		switch(s.toLowerCase().trim()) {
		case "interpolated":
			return INTERPOLATO;
		case "notinterpolated":
			return NON_INTERPOLATO;
		case "any":
			return ANY;
		default: return ANY;
		}
	}

	String getLabel() {
		switch(this) {
		case ANY : return "any";
		case INTERPOLATO: return "interpolated";
		case NON_INTERPOLATO: return "notInterpolated";
		default: return "invalid";
		}
	}
}
