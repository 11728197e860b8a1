package com.cymelia.schemaLinee.UIC406;

import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;

import java.util.List;

/**
 * Part of a train path that lies on one section, walked forward (diretto) or backward (inverso).
 */
public interface SpezzoneConsiderato {

	DatiLocalita getLocalitaInizio();

	DatiLocalita getLocalitaFine();

	/**
	 * Passages are boxed and may be null, unlike the int station times below.
	 */
	Integer getPassaggioInizio();

	Integer getPassaggioFine();

	List<DatiFamigliaPercorsoLocalita> getSpezzonePercorso();

	/**
	 * The start station has both calculated and planned times; the end station has only a
	 * calculated one.
	 */
	int getTempoCalcolatoStazioneInizio();

	int getTempoPianificatoStazioneInizio();

	int getTempoCalcolatoStazioneFine();
}
