/*
 * Simulates the main route class as a delayed route class configured by
 * MainRouteClassConfiguration. The constructors differ only in whether driving policies and an
 * overlap are passed to the delayed base. The only added behaviour is that, after the next route
 * is reserved, the route steps up at once when the configuration enables auto step-up.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClassConfiguration;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class MainSimRouteClass extends AbstractDelayedSimRouteClass<MainRouteClassConfiguration>
	implements SimRouteClass {

	public MainSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
		super(MainRouteClass.getInstance(), route, factory, scheduler, eventsSink);
	}
	public MainSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
							 DrivingPolicies drivingPolicies) {
		super(MainRouteClass.getInstance(), route, factory, scheduler, eventsSink, drivingPolicies);
	}
	public MainSimRouteClass(MicroRoute route, MicroRouteOverlap overlap,
							 SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
							 DrivingPolicies drivingPolicies) {
		super(MainRouteClass.getInstance(), route, overlap, factory, scheduler, eventsSink, drivingPolicies);
	}

	@Override
	public void nextRouteReserved(double time, SimRoute nextRoute, SimTrain train) {
		// The base handling of the next route's reservation runs before any step-up.
		super.nextRouteReserved(time, nextRoute, train);
		final MainRouteClassConfiguration cfg = getRouteClassConfiguration();
		// With auto step-up disabled, nothing further happens here, and stepping up is left to
		// other callers of the delayed base.
		if (cfg.isAutoStepUp()) {
			doStepUp(time, train);
		}
	}

}
