/*
 * Creates SwingingSimRouteOverlap entities from swinging micro overlaps, passing on the entity
 * factory and scheduler found in a Lookup context. createFactorySponsorFor yields a copy bound to
 * the given context, while the no-argument form binds Lookup.EMPTY.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class SwingingSimRouteOverlapFactory
    extends TypeSafeSimEntityFactory<MicroRouteOverlap, SimRouteOverlap> implements
    ContextAwareSimEntityFactorySponsor {

  private final Lookup context;

  public SwingingSimRouteOverlapFactory() {
    this(Lookup.EMPTY);
  }

  public SwingingSimRouteOverlapFactory(Lookup context) {
    super(MicroRouteOverlap.class, SimRouteOverlap.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(MicroRouteOverlap obj) {
    // Accepts only SWINGING overlaps with at least two paths, matching the SwingingSimRouteOverlap
    // constructor's checks so they cannot fail for an accepted object.
    return obj.getType() == MicroRouteOverlapType.SWINGING && obj.getPaths().size() > 1;
  }

  @Override
  protected SimRouteOverlap createEntityForObj(MicroRouteOverlap obj) {

    // Looked up on each creation. The overlap later uses the entity factory to build its paths.
    SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
    Scheduler scheduler = context.lookup(Scheduler.class);

    return new SwingingSimRouteOverlap(obj, simEntityFactory, scheduler);
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new SwingingSimRouteOverlapFactory(context);
  }
}
