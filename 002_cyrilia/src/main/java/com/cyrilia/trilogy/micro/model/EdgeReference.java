/*
 * Typed reference to an Edge, bound to the micro model the edge reports at construction;
 * getEntityClass supplies Edge.class to the base class.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.Edge;

public final class EdgeReference extends AbstractModelEntityReference<Edge> {
	
	public EdgeReference(Edge entity) {
		super(entity.getMicroModel(), entity);
	}

	@Override
	public Class<Edge> getEntityClass() {
		return Edge.class;
	}

}
