package com.cymelia.ot;

import com.cymelia.strutture.DatiPercorsoLocalita;

/**
 * Passaggio di un treno in una località come scritto nei file OT: aggiunge al passaggio il ritardo
 * medio di sosta e il nome della distribuzione dei ritardi in partenza.
 */
public class DatiPercorsoLocalitaOT extends DatiPercorsoLocalita {
	/**
	 * Both stay null unless set, since no constructor is declared.
	 */
	public Integer ritardoMedioDiSosta;
	public String distribuzionePartenza;
}
