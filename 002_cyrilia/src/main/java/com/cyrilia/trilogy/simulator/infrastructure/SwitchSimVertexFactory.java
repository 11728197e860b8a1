/*
 * Builds SwitchSimVertex entities, but only for vertices the model marks as switches, taking the
 * shared entity factory and events sink from a Lookup context. The no-argument constructor binds
 * to an empty Lookup, and createFactorySponsorFor returns a new factory bound to the given
 * context.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SwitchSimVertexFactory extends TypeSafeSimEntityFactory<Vertex, SwitchSimVertex> implements ContextAwareSimEntityFactorySponsor {

  private final Lookup context;

  public SwitchSimVertexFactory() {
    this(Lookup.EMPTY);
  }

  public SwitchSimVertexFactory(Lookup context) {
    super(Vertex.class, SwitchSimVertex.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(Vertex obj) {
    // Vertices that are not switches are left to other factories.
    return obj.isSwitch();
  }

  @Override
  protected SwitchSimVertex createEntityForObj(Vertex obj) {
    // With no SimEntityFactory in the context the lookup gives null, and the StandardSimVertex
    // constructor rejects it with IllegalArgumentException.
    return new SwitchSimVertex(obj, context.lookup(SimEntityFactory.class), context.lookup(SimEventsSink.class));
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new SwitchSimVertexFactory(context);
  }
}
