/*
 * Builds a ClassfulSimRoute for each MicroRoute marked as classful. It takes the route's
 * collaborators (entity factory, scheduler, events sink and driving policies) from a Lookup
 * context. The no-argument constructor binds an empty context, and createFactorySponsorFor returns
 * a copy bound to the given context.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class ClassfulSimRouteFactory
    extends TypeSafeSimEntityFactory<MicroRoute, SimRoute>
    implements ContextAwareSimEntityFactorySponsor {
  private final Lookup context;

  public ClassfulSimRouteFactory() {
    this(Lookup.EMPTY);
  }

  public ClassfulSimRouteFactory(Lookup context) {
    super(MicroRoute.class, SimRoute.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(MicroRoute obj) {
    // Routes that are not classful are left to other factories.
    return obj.isClassfulRoute();
  }

  @Override
  protected SimRoute createEntityForObj(MicroRoute obj) {
    // Each collaborator is looked up again on every creation. An empty context returns null for
    // each of them, and those nulls are passed on to the route.
    SimEntityFactory simEntityFactory =
        context.lookup(SimEntityFactory.class);
    Scheduler scheduler = context.lookup(Scheduler.class);
    SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
    DrivingPolicies drivingPolicies =
        context.lookup(DrivingPolicies.class);
    return new ClassfulSimRoute(obj, simEntityFactory, scheduler, eventsSink,
        drivingPolicies);
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
    return new ClassfulSimRouteFactory(context);
  }
}
