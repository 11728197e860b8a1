package com.cymelia.ot;

/**
 * Path di manovra tra un binario di stazione e il deposito, nel verso indicato da daDeposito.
 */
public class PathManovra extends PathBase {
	public int idDeposito;
	public int idBinarioStazione;
	/**
	 * True when the move goes from the depot to the station track.
	 */
	public boolean daDeposito;
}
