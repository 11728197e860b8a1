/*
 * Binds a StandardSimRoute to one route class so the same microscopic route can be simulated under
 * different class-specific rules. The route class is fixed at construction; every class-dependent
 * lookup (signalling route, configuration, simulation reference and display name) is derived from
 * it together with the inherited route. Subclasses read their typed settings through
 * getRouteClassConfiguration.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClassConfiguration;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.simulation.state.SimulationRouteClassReference;
import com.cyrilia.trilogy.simulation.state.SimulationRouteReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.StandardSimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

public abstract class AbstractSimRouteClass<T extends RouteClassConfiguration> extends StandardSimRoute implements SimRouteClass {
	/**
	 * Never reassigned after construction, so every lookup below keys on the same route class.
	 */
	private final RouteClass<T> routeClass;
	
	protected AbstractSimRouteClass(RouteClass<T> routeClass, MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
		super(route, factory, scheduler, eventsSink);
		this.routeClass = routeClass;
	}
	
	protected AbstractSimRouteClass(RouteClass<T> routeClass, MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
		super(route, factory, scheduler, eventsSink, drivingPolicies);
		this.routeClass = routeClass;
	}
	
	protected AbstractSimRouteClass(RouteClass<T> routeClass, MicroRoute route, MicroRouteOverlap overlap, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink,
			DrivingPolicies drivingPolicies) {
		super(route, overlap, factory, scheduler, eventsSink, drivingPolicies);
		this.routeClass = routeClass;
	}
	
	@Override
	protected final SignallingRoute getSignallingRoute() {
		// Asks the route class for its signalling view of this route, so signalling behaviour
		// follows the class rather than the plain route.
		return getRouteClass().getSignallingRoute(route);
	}
	
	@Override
	public final RouteClass getRouteClass() {
		return routeClass;
	}
	
	// Convenience method for subclasses
	protected final T getRouteClassConfiguration() {
		// Looks the settings up on each call from the route's per-class configuration store, keyed
		// by this route class, rather than caching them.
		return route.getRouteClassesConfiguration().getConfiguration(routeClass);
	}
	
	@Override
	protected SimulationRouteReference createReference() {
		// The reference includes the route class so that two simulated classes of one route can be
		// told apart.
		return new SimulationRouteClassReference(route, routeClass);
	}
	
	@Override
	public String getName() {
		// For example, a route named A with class abbreviation X is shown as "A (X)".
		return route.getName() + " (" + routeClass.getAbbreviation() + ")";
	}
}
