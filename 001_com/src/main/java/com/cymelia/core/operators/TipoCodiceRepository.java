package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.List;

/**
 * The code types of the scenario.
 */
public interface TipoCodiceRepository {
	/**
	 * The code type with the given id, or null.
	 */
	IDatiTipoCodice findById(int id);

	/**
	 * The code types, ordered by description.
	 */
	List<IDatiTipoCodice> getAll();
}
