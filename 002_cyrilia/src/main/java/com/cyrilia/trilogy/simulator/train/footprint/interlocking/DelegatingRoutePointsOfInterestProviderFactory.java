/*
 * Builds route point-of-interest providers for one train by asking each sponsor found in a lookup
 * whether it supports the route. The first sponsor that does creates the provider, and every
 * supporting decorator then wraps it in lookup order. Sponsors and decorators are gathered at
 * construction. A shared context lookup, holding the given objects plus this factory, is handed to
 * each sponsor and decorator.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.SimpleProxyLookup;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class DelegatingRoutePointsOfInterestProviderFactory implements RoutePointsOfInterestProviderFactory {
	private final SimTrain train;
	private final Lookup context;
	private final Collection<? extends RouteProintsOfInterestProviderSponsor> sponsors;
	private final Collection<? extends RouteProintsOfInterestProviderDecorator> decorators;
	
	public DelegatingRoutePointsOfInterestProviderFactory(SimTrain train, Lookup sponsorsLookup, Object... contextObjects) {
		this.train = train;
		this.sponsors = sponsorsLookup.lookupAll(RouteProintsOfInterestProviderSponsor.class);
		this.decorators = sponsorsLookup.lookupAll(RouteProintsOfInterestProviderDecorator.class);
		// the context exposes the given objects and this factory
		this.context = new SimpleProxyLookup(Lookups.fixed(contextObjects), Lookups.fixed(this));
	}
	
	public DelegatingRoutePointsOfInterestProviderFactory(SimTrain train, Object... contextObjects) {
		this(train, Lookup.getDefault(), contextObjects);
	}
	
	@Override
	public RoutePointsOfInterestProvider createProviderFor(SimRoute route) {
		for (RouteProintsOfInterestProviderSponsor sponsor : sponsors) {
			if (sponsor.isSupported(route)) {
				RoutePointsOfInterestProvider provider = sponsor.createProviderFor(route, train, context);
				// Decorators chain: each one wraps the provider built so far, so the last
				// supporting decorator in the lookup ends up outermost.
				for (RouteProintsOfInterestProviderDecorator decorator : decorators) {
					if (decorator.isSupported(route)) {
						provider = decorator.createProviderDecoratorFor(route, train, provider, context);
					}
				}
				return provider;
			}
		}
		// Reached when no sponsor supports the route, which includes the case where the lookup
		// holds no sponsors at all.
		throw new IllegalArgumentException("Routes of type " + route.getClass().getSimpleName() + " are not supported");
	}
}
