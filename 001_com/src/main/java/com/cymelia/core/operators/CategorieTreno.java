package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;

/**
 * The train categories of the scenario.
 */
public interface CategorieTreno {
	/**
	 * The categories in id order.
	 */
	List<IDatiCategoriaTreno> getAll();

	/**
	 * A new category described as descrizione under tipoCodice; null, creating nothing, when the
	 * description is already in use.
	 */
	IDatiCategoriaTreno creaNuovo(IDatiTipoCodice tipoCodice, String descrizione);
}
