package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collection;

/**
 * The operators of the scenario.
 */
public interface ElencoDescrizioni {
	Collection<DescrizioneColorata> getElementi();
	int size();
	DescrizioneColorata findById(int id);
	/**
	 * The operator whose description under tipoCodice is descrizione, or null.
	 */
	DescrizioneColorata findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione);
}
