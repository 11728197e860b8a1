package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiArco;

import java.util.List;

/**
 * The arc types of the scenario.
 */
public interface ArcTypeRepository {
	/**
	 * The arc types in id order.
	 */
	List<IDatiTipoDiArco> getAll();

	/**
	 * The arc type described as descrizione under tipoCodice, or null.
	 */
	IDatiTipoDiArco findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione);

	/**
	 * A new arc type described as descrizione under tipoCodice; null, adding nothing, when the
	 * description is already in use.
	 */
	IDatiTipoDiArco crea(IDatiTipoCodice tipoCodice, String descrizione);
}
