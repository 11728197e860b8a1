package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiCategoriaTreno;

import java.util.List;

/**
 * The train categories of the scenario.
 */
public interface CategorieTreno {
	/**
	 * The categories in id order.
	 */
	List<IDatiCategoriaTreno> getAll();
}
