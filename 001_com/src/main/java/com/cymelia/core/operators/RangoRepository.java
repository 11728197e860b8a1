package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiRango;

import java.util.List;

/**
 * The ranks of the scenario.
 */
public interface RangoRepository {
	/**
	 * The ranks in id order.
	 */
	List<IDatiRango> getAll();
}
