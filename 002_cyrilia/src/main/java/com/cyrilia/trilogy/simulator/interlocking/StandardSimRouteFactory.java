/*
 * Builds simulation routes from micro-model routes, taking the entity factory, scheduler, events
 * sink and driving policies from a Lookup context. A route that requires a next route becomes a
 * CompoundSimRoute; any other route becomes a StandardSimRoute. The no-argument form binds
 * Lookup.EMPTY, and createFactorySponsorFor returns a copy bound to the given context.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class StandardSimRouteFactory extends TypeSafeSimEntityFactory<MicroRoute, SimRoute> implements
    ContextAwareSimEntityFactorySponsor {

  private final Lookup context;

  public StandardSimRouteFactory() {
    this(Lookup.EMPTY);
  }

  public StandardSimRouteFactory(Lookup context) {
    super(MicroRoute.class, SimRoute.class);
    this.context = context;
  }

  @Override
  protected SimRoute createEntityForObj(MicroRoute obj) {

    // Services are looked up on every call rather than held in fields, so each route gets what the
    // context holds when it is created. With an empty context, each lookup yields null.
    SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
    Scheduler scheduler = context.lookup(Scheduler.class);
    SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
    DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);

    if (obj.isRequireNextRoute()) {
      return new CompoundSimRoute(obj, simEntityFactory, scheduler, eventsSink, drivingPolicies);
    } else {
      return new StandardSimRoute(obj, simEntityFactory, scheduler, eventsSink, drivingPolicies);
    }
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new StandardSimRouteFactory(context);
  }
}
