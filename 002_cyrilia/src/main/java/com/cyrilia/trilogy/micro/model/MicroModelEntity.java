package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.ModelEntity;

public interface MicroModelEntity extends ModelEntity {
	
	/**
	 * The model the object belongs to.
	 * @return the owning model
	 */
	MicroModel getMicroModel();
	
	/**
	 * Whether or not the object is referenced by another object.
	 * @return True if there is a reference by another object, false otherwise.
	 */
	default boolean hasReferences() {
		// Without an override an entity counts as unreferenced.
		return false;
	}
}
