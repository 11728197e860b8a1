package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.DatiArcoLocalita.LatoStazione;
import com.cymelia.strutture.DatiManovra;

import java.awt.Color;

/**
 * One train (or one shunting move to or from the depot) arriving at or leaving a track
 * occupation, with what the diagram needs to draw it.
 */
class DescrittoreTreno implements Comparable<DescrittoreTreno> {

	/** treno e passaggio, null per le manovre */
	TrenoPassaggioGiorno trenoPassaggio;
	/** manovra da o verso il deposito, null per i treni */
	DatiManovra datiManovra;
	/** ora assoluta di arrivo o partenza */
	Integer ora;
	/** ora indicata in orario */
	Integer oraDaOrario;
	/** anticipo o ritardo dell'occupazione rispetto all'ora, null se nessuno */
	Integer deltaOccupazione;
	String numeroTreno;
	Color colore;
	LatoStazione lato;
	Integer idArco;
	boolean isPiazzamentoDefault;

	/**
	 * Orders by time; descriptors without a time come last.
	 */
	@Override
	public int compareTo(DescrittoreTreno altro) {
		// Nulls go last: (null, 300) gives 1, (300, null) gives -1 and (null, null) gives 0, so
		// untimed descriptors end up at the end.
		if (ora == null || altro.ora == null) {
			return ora == null ? (altro.ora == null ? 0 : 1) : -1;
		}
		return Integer.compare(ora, altro.ora);
	}
}
