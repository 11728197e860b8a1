/*
 * Builds FixedSimRouteOverlap entities from FIXED micro route overlaps, taking the entity factory
 * and scheduler from a Lookup context. createFactorySponsorFor yields a copy bound to a given
 * context, and the no-argument constructor binds to Lookup.EMPTY, so its lookups find nothing.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapType;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class FixedSimRouteOverlapFactory extends TypeSafeSimEntityFactory<MicroRouteOverlap, SimRouteOverlap>
  implements ContextAwareSimEntityFactorySponsor {
  private final Lookup context;

  public FixedSimRouteOverlapFactory() {
    this(Lookup.EMPTY);
  }

  public FixedSimRouteOverlapFactory(Lookup context) {
    super(MicroRouteOverlap.class, SimRouteOverlap.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(MicroRouteOverlap obj) {
    // Overlaps of other types, or with no paths, are rejected, which also keeps get(0) in
    // createEntityForObj from reaching an empty list.
    return obj.getType() == MicroRouteOverlapType.FIXED && !obj.getPaths().isEmpty();
  }

  @Override
  protected SimRouteOverlap createEntityForObj(MicroRouteOverlap obj) {
    // Both services are resolved from the bound context on every call; with Lookup.EMPTY these
    // lookups return null.
    SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
    Scheduler scheduler = context.lookup(Scheduler.class);
    // Only the first path is used, even when the overlap lists several.
    return new FixedSimRouteOverlap(obj.getPaths().get(0), simEntityFactory, scheduler);
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new FixedSimRouteOverlapFactory(context);
  }
}
