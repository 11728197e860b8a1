package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.util.List;

/**
 * The locality types of the scenario.
 */
public interface LocationTypeRepository {
	/**
	 * The locality types in id order.
	 */
	List<IDatiTipoDiLocalita> getAll();

	/**
	 * The locality type described as descrizione under tipoCodice, or null.
	 */
	IDatiTipoDiLocalita findByCodiceDescrizione(IDatiTipoCodice tipoCodice, String descrizione);

	/**
	 * A new locality type described as descrizione under tipoCodice; null, adding nothing, when
	 * the description is already in use.
	 */
	IDatiTipoDiLocalita crea(IDatiTipoCodice tipoCodice, String descrizione);
}
