package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiComposizione;

import java.util.List;

/**
 * The compositions (trainsets) of the scenario.
 */
public interface CompositionRepository {
	/**
	 * The compositions in id order.
	 */
	List<IDatiComposizione> getAll();
}
