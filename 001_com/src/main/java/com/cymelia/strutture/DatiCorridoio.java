/*
 * Holds a corridor: its id and uuid never change, while the name and the list of arcs are public
 * and can be changed. The nuovo flag is set at construction and can only be cleared, through
 * setNonNuovo. getDatiCorridoioArchi returns the live list, not a copy.
 */
package com.cymelia.strutture;

import java.util.LinkedList;

/**
 * A corridor of the scenario: tblCorridoio with its arcs from tblDatiCorridoio.
 */
public class DatiCorridoio implements IDatiCorridoio {
	private final int idCorridoio;
	private final String uuid;
	private boolean nuovo;
	public String nomeCorridoio;
	public LinkedList<DatiCorridoioArco> datiCorridoioArchi = new LinkedList<DatiCorridoioArco>();

	public DatiCorridoio(int idCorridoio, String uuid, boolean nuovo) {
		this.idCorridoio = idCorridoio;
		this.uuid = uuid;
		this.nuovo = nuovo;
	}

	@Override
	public int getID() {
		return idCorridoio;
	}

	@Override
	public String getUUID() {
		return uuid;
	}

	@Override
	public String getNomeCorridoio() {
		return nomeCorridoio;
	}

	@Override
	public LinkedList<DatiCorridoioArco> getDatiCorridoioArchi() {
		return datiCorridoioArchi;
	}

	@Override
	public boolean isNuovo() {
		return nuovo;
	}

	/**
	 * This only ever clears the flag; nothing sets it back to true.
	 */
	public void setNonNuovo() {
		this.nuovo = false;
	}

	@Override
	public String toString() {
		// Returns the name as it stands, which is null until nomeCorridoio is assigned.
		return nomeCorridoio;
	}
}
