package com.cymelia.ot;

import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import java.util.LinkedList;

/**
 * Dati di una manovra tra una località e il suo deposito, raccolti per scriverne corsa e
 * itinerari nei file OT.
 */
public class DatiCostruzioneManovra {
	public String numeroManovra;
	public int idCorrispondenza;
	public int oraInizioManovra;
	/**
	 * These Integer fields may be null, unlike idCorrispondenza and oraInizioManovra, which
	 * default to 0.
	 */
	public Integer durataManovra;
	public Integer tdsMinimo;
	public boolean arrivoDaDeposito;
	public IDatiComposizione composizione;
	public IDatiCategoriaTreno categoria;
	public DatiLocalita localita;
	public DatiLocalita deposito;
	public LinkedList<String> numeriTrenoIngresso = new LinkedList<>();
	public LinkedList<String> numeriTrenoUscita = new LinkedList<>();
	public LinkedList<String> itinerariManovra = new LinkedList<>();
}
