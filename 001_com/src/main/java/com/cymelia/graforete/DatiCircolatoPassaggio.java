package com.cymelia.graforete;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Map;

/**
 * Actual running of one train on one arc: the scheduled running time and, per day, the
 * differences between actual and scheduled departure and arrival.
 */
public class DatiCircolatoPassaggio {

	/**
	 * idTreno and passaggio must be set before DBConnector.leggiCircolato, which replaces both
	 * difference maps.
	 */
	public TrenoRiferimento idTreno;
	public int passaggio;
	public int idArco;
	public int tempoDiPercorrenza;
	/** differenze di partenza per giornata */
	public Map<Integer, Double> differenzePartenza;
	/** differenze di arrivo per giornata */
	public Map<Integer, Double> differenzeArrivo;
}
