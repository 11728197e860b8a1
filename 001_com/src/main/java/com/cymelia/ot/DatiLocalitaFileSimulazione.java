package com.cymelia.ot;

import com.cymelia.strutture.IDatiTipoDiLocalita;

/**
 * Località di un file di simulazione: descrizione nel tipo codice scelto, tipo di località e
 * zona di simulazione (file) cui appartiene.
 */
public class DatiLocalitaFileSimulazione {
	public int idLocalita;
	public IDatiTipoDiLocalita tipoLocalita;
	public String descrizione;
	public int idFileSimulazione;
	public String descizioneZonaSim;
}
