/*
 * Supplies points of interest for delayed route classes whose proceed step is triggered by
 * distance. The sponsor accepts a configuration only when isTriggeredByDistance holds, then builds
 * a map-based provider that registers one ProceedTriggerPointOfInterest detected at the train
 * head. When the train reaches that point, notify posts an event to the route whose handler calls
 * stepUp on the AbstractDelayedSimRouteClass registered for the route class. createProviderFor
 * expects isSupported to have accepted the configuration and checks this again with Verify.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.micro.model.routeclass.AbstractDelayedRouteClassConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.AbstractMapBasedRoutePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayedRouteClassProintsOfInterestProviderSponsor
		implements RouteClassProintsOfInterestProviderSponsor<AbstractDelayedRouteClassConfiguration> {

	@Override
	public Class<AbstractDelayedRouteClassConfiguration> getConfigurationClass() {
		return AbstractDelayedRouteClassConfiguration.class;
	}

	@Override
	public boolean isSupported(ClassfulSimRoute route, RouteClass routeClass,
							   AbstractDelayedRouteClassConfiguration routeClassConfiguration) {
		// This is the gate for createProviderFor: a configuration not triggered by distance makes
		// this return false.
		return routeClassConfiguration.isTriggeredByDistance();
	}

	@Override
	public RoutePointsOfInterestProvider createProviderFor(ClassfulSimRoute classfulSimRoute,
														   RouteClass routeClass,
														   AbstractDelayedRouteClassConfiguration routeClassConfiguration,
														   SimTrain train,
														   Lookup context) {
		return new AbstractMapBasedRoutePointsOfInterestProvider(classfulSimRoute,
				context.lookup(SimEntityFactory.class)) {
			{
				// Verify throws VerifyException if a provider is requested for a configuration
				// that isSupported would have rejected.
				Verify.verify(routeClassConfiguration.isTriggeredByDistance());
				Integer proceedTriggerDistance = routeClassConfiguration.getProceedTriggerDistance();
				// A null configured distance falls back to the sight distance of the route's
				// ending signal. For example, an unset trigger distance and a sight distance of
				// 300 give a point added at -300.
				if (proceedTriggerDistance == null) {
					proceedTriggerDistance = classfulSimRoute.getMicroRoute().getEndingSignal().getSightDistance();
				}
				// The distance is passed negated, and the factory lambda builds the point from the
				// position d it receives.
				addPoint(POIDetectionPosition.HEAD, -proceedTriggerDistance, ProceedTriggerPointOfInterest.class,
						 d -> new ProceedTriggerPointOfInterest(d, "Trigger point of delayed route " + route.getName(),
																classfulSimRoute, routeClass));
			}
		};
	}

	/**
	 * Point of interest signalling the end of the delay before calling {@link AbstractDelayedSimRouteClass#stepUp(double, SimTrain)}
	 */
	public static class ProceedTriggerPointOfInterest extends AbstractPartialDistancePointOfInterest
			implements NotifiablePointOfInterest {

		private static final Logger logger = LoggerFactory.getLogger(ProceedTriggerPointOfInterest.class);

		/**
		 * The route and route class tell notify where to post its event and which route class
		 * instance should handle it.
		 */
		private final ClassfulSimRoute route;
		private final RouteClass routeClass;

		public ProceedTriggerPointOfInterest(double offset, String description,
											 final ClassfulSimRoute route, final RouteClass routeClass) {
			super(offset, description);
			this.route = route;
			this.routeClass = routeClass;
		}

		@Override
		public void notify(double time, Step currentStep, SimTrain simTrain) {
			// The handler is typed as AbstractDelayedSimRouteClass and calls stepUp with the
			// notification time and the train that reached the point.
			route.postEvent(routeClass, AbstractDelayedSimRouteClass.class, routeClass -> {
				routeClass.stepUp(time, simTrain);
			});
		}

		public SimRoute getRoute() {
			return route;
		}

	}

}
