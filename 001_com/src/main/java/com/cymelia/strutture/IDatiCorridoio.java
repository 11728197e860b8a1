package com.cymelia.strutture;

import java.util.LinkedList;

/**
 * A corridor: a named sequence of arcs in order of progressive.
 */
public interface IDatiCorridoio {
	int getID();
	String getUUID();
	String getNomeCorridoio();
	/**
	 * A LinkedList is returned, so callers can walk the arcs from either end.
	 */
	LinkedList<DatiCorridoioArco> getDatiCorridoioArchi();
	boolean isNuovo();
}
