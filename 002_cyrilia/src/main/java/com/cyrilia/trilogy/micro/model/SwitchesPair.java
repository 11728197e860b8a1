/*
 * Treats two switch vertices as one model entity. Its name joins both vertex names, while its
 * model and id come from the first vertex. Listener registration does nothing, so the pair never
 * reports property changes.
 */
package com.cyrilia.trilogy.micro.model;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.RelatedObjectProvider;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

public class SwitchesPair extends Pair<Vertex> implements MicroModelEntity, RelatedObjectProvider
{
    public SwitchesPair(Vertex f, Vertex s)
    {
        super(f, s);
    }

    @Override
    public String toString()
    {
        return f + " - " + s;
    }

    /**
     * Asks the first vertex's model to unlink this pair, so the first vertex must still belong to
     * a model.
     */
    public void unlinkSwitchesPair()
    {
        f.getMicroModel().unlinkSwitchesPair(this);
    }

    @Override
    public String getName()
    {
        return f.getNameOrId() + " - " + s.getNameOrId();
    }

    @Override
    public MicroModel getMicroModel()
    {
        return f.getMicroModel();
    }

    /**
     * Shares its id with the first vertex, so the id does not tell the pair apart from that
     * vertex.
     */
    @Override
    public long getId()
    {
        return f.getId();
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    /**
     * Passes both vertices to the consumer, first then second.
     */
    @Override
    public void applyToRelatedObjects(Consumer<Object> consumer)
    {
        consumer.accept(f);
        consumer.accept(s);
    }
}
