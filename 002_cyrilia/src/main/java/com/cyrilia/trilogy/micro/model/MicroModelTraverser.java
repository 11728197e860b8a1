/*
 * Visitor callbacks for walking a micro model's items, edges and routes. Each callback does
 * nothing unless overridden.
 */
package com.cyrilia.trilogy.micro.model;

public interface MicroModelTraverser {
	default void traverse(MicroItem item, MicroItem parent) {}
	
	/**
	 * An item under an edge is forwarded with a null item parent, so implementers overriding only
	 * the item-parent form still receive it.
	 */
	default void traverse(MicroItem item, MicroEdge parent) {
		traverse(item, (MicroItem)null);
	}
	
	default void traverse(MicroEdge edge) {}

	default void traverse(MicroRoute route) {}
	
}
