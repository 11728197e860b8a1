/*
 * Reference to a Vertex entity, built with the vertex's own model, that reports Vertex as its
 * entity class.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.micro.model.items.Vertex;

public final class VertexReference extends AbstractModelEntityReference<Vertex>
{
    public VertexReference(Vertex vertex)
    {
        super(vertex.getMicroModel(), vertex);
    }

    @Override
    public Class<Vertex> getEntityClass()
    {
        return Vertex.class;
    }
}
