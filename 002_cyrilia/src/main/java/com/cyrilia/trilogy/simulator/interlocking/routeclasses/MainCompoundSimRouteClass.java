/*
 * Presents CompoundSimRoute as a route class by reporting the main route class singleton. All
 * route behaviour is inherited unchanged, and the two constructors differ only in whether driving
 * policies are passed on.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.CompoundSimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

public class MainCompoundSimRouteClass extends CompoundSimRoute implements SimRouteClass {

	public MainCompoundSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
		super(route, factory, scheduler, eventsSink);
	}
	public MainCompoundSimRouteClass(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
									 DrivingPolicies drivingPolicies) {
		super(route, factory, scheduler, eventsSink, drivingPolicies);
	}

	@Override
	public RouteClass getRouteClass() {
		// Every instance reports the same MainRouteClass singleton.
		return MainRouteClass.getInstance();
	}

}
