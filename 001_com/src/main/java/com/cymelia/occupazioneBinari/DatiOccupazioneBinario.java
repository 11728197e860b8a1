package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.TipoPassaggio;

import java.util.LinkedList;

/**
 * One occupation of a station track: the trains (or parts of trains) that arrive on it and those
 * that leave from it, joined when they form one connection (idCorrispondenza).
 */
class DatiOccupazioneBinario implements Comparable<DatiOccupazioneBinario> {

	LinkedList<DescrittoreTreno> descrittoreArrivo = new LinkedList<>();
	LinkedList<DescrittoreTreno> descrittorePartenza = new LinkedList<>();
	/** binario assegnato, null se non piazzato */
	Integer idBinarioPiazzamento;
	/** corrispondenza che lega arrivo e partenza, 0 se nessuna */
	int idCorrispondenza;
	/** livello di disegno, per separare le occupazioni sovrapposte */
	int livello;
	boolean conflitto;
	boolean composizioneErrata;
	/** tipo del passaggio per transiti e fermate, null per soli arrivi o partenze */
	TipoPassaggio tipoPassaggio;
	/**
	 * Set through the setters below and read back through isPezziCorrispondenzaMancanti and
	 * isPezziCorrispondenzaFuoriOrdine.
	 */
	private boolean elementiCorrispondenzaMancanti;
	private boolean elementiCorrispondenzaFuoriOrdine;

	/**
	 * True for a transit or a stop: one train both arrives and leaves in this occupation.
	 */
	boolean isPassaggio() {
		return tipoPassaggio != null;
	}

	boolean isArrivoSingolo() {
		// True only with exactly one arrival and no departure.
		return descrittoreArrivo.size() == 1 && descrittorePartenza.isEmpty();
	}

	boolean isPartenzaSingola() {
		return descrittorePartenza.size() == 1 && descrittoreArrivo.isEmpty();
	}

	void setElementiCorrispondenzaMancanti(boolean mancanti) {
		elementiCorrispondenzaMancanti = mancanti;
	}

	boolean isPezziCorrispondenzaMancanti() {
		return elementiCorrispondenzaMancanti;
	}

	void setElementiCorrispondenzaFuoriOrdine(boolean fuoriOrdine) {
		elementiCorrispondenzaFuoriOrdine = fuoriOrdine;
	}

	boolean isPezziCorrispondenzaFuoriOrdine() {
		return elementiCorrispondenzaFuoriOrdine;
	}

	/**
	 * Start of the occupation: the first arrival, or the first departure when nothing arrives.
	 */
	private int getInizio() {
		// Starting at Integer.MAX_VALUE lets null times be skipped, so an occupation with no timed
		// descriptor sorts last.
		int inizio = Integer.MAX_VALUE;
		// Departures count only when there are no arrivals. If every arrival lacks a time, the
		// result is MAX_VALUE even when departures have times.
		for (DescrittoreTreno dt : descrittoreArrivo.isEmpty() ? descrittorePartenza : descrittoreArrivo) {
			if (dt.ora != null) {
				inizio = Math.min(inizio, dt.ora);
			}
		}
		return inizio;
	}

	@Override
	public int compareTo(DatiOccupazioneBinario altro) {
		// Example: arrivals at 28800 and 29100 give a start of 28800, so this sorts before an
		// occupation whose only departure is at 28900.
		return Integer.compare(getInizio(), altro.getInizio());
	}
}
