package com.cymelia.ot;

/**
 * Dati comuni a ogni path di un file di simulazione: nome, identificativo OT, file di simulazione
 * che lo contiene e priorità.
 */
public class PathBase {
	public String name;
	public String idOT;
	/**
	 * The simulation file is kept both as an id and as a name.
	 */
	public int idFileSimulazione;
	public String fileSimulazione;
	public int priorita;
}
