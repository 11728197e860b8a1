/*
 * Refers to a ConnectorJoint within its micro model and also keeps a VertexReference built from
 * the joint's first vertex at construction. When updating, the vertex reference is refreshed
 * first, and the inherited entity update runs only if that returns false.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.UUIDIdentifiable;
import com.cyrilia.trilogy.micro.model.items.ConnectorJoint;

public class ConnectorJointReference extends AbstractModelEntityReference<ConnectorJoint> {

	private final VertexReference vertexReference;

	public ConnectorJointReference(ConnectorJoint connectorJoint) {
		super(connectorJoint.getMicroModel(), connectorJoint);
		vertexReference = new VertexReference(connectorJoint.getFirstVertex());
	}

	@Override
	public Class<ConnectorJoint> getEntityClass() {
		return ConnectorJoint.class;
	}

	public VertexReference getVertexReference() {
		return vertexReference;
	}

	@Override
	public boolean updateDescription(UUIDIdentifiable sourceEntity, ConnectorJoint targetEntity) {
		// Because || short-circuits, a true result from the vertex update skips
		// super.updateDescription entirely for that call.
		return vertexReference.updateDescription(sourceEntity, targetEntity.getFirstVertex())
				|| super.updateDescription(sourceEntity, targetEntity);
	}
}
