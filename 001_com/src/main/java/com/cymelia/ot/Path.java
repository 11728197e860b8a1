package com.cymelia.ot;

/**
 * Path di un file di simulazione tra il binario di partenza (con il suo arco) e quello di arrivo.
 */
public class Path extends PathBase {
	public int idPath;
	public int idBinarioStart;
	/**
	 * Arc used when leaving the start track; the stop track has none.
	 */
	public int idArcoStart;
	public int idBinarioStop;
}
