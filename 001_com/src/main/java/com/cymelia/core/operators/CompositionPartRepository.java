package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiParteComposizione;

import java.util.List;

/**
 * The composition parts of the scenario.
 */
public interface CompositionPartRepository {
	/**
	 * The composition parts in id order.
	 */
	List<IDatiParteComposizione> getAll();
}
