/*
 * Builds SwingingSimRouteOverlapPath entities from micro overlap paths, giving each one the entity
 * factory and scheduler found in a Lookup context. The no-argument form binds Lookup.EMPTY, and
 * createFactorySponsorFor returns a copy bound to the given context.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SwingingSimRouteOverlapPathFactory extends
    TypeSafeSimEntityFactory<MicroRouteOverlapPath, SwingingSimRouteOverlapPath> implements
    ContextAwareSimEntityFactorySponsor {

  private final Lookup context;

  public SwingingSimRouteOverlapPathFactory() {
    this(Lookup.EMPTY);
  }

  public SwingingSimRouteOverlapPathFactory(Lookup context) {
    super(MicroRouteOverlapPath.class, SwingingSimRouteOverlapPath.class);
    this.context = context;
  }

  @Override
  protected SwingingSimRouteOverlapPath createEntityForObj(MicroRouteOverlapPath obj) {

    // Services are looked up on each creation; a service missing from the context is passed on as
    // null.
    SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
    Scheduler scheduler = context.lookup(Scheduler.class);

    return new SwingingSimRouteOverlapPath(obj, simEntityFactory, scheduler);
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new SwingingSimRouteOverlapPathFactory(context);
  }

}
