/*
 * Names the two sides of a station, and fromString maps several spellings to each side, returns
 * null for a null, empty or "X" value and throws for anything else.
 */
package com.cyrilia.trilogy.macro.model;

/**
 * An enum representing the sides of a station.
 */
public enum MacroStationSide {

  	LEFT,
  	RIGHT;
  	
  	public static MacroStationSide fromString(String value) {
  		if (value == null || value.isEmpty() || value.equals("X")) {
  			return null;
  		}
  		else if (value.equals("D") || value.equals("R") || value.equals("RIGHT")) {
  			return RIGHT;
  		}
  		else if (value.equals("S") || value.equals("L") || value.equals("LEFT")) {
  			return LEFT;
  		}
		throw new IllegalArgumentException("Invalid side: '" + value + "'");
  	}
}
