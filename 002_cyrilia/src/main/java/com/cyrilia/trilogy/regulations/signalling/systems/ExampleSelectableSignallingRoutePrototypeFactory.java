/*
 * Route prototype factory that applies only to routes whose target is an exit signal with a name
 * starting with "R". For those it returns prototypes that report being reserved together with the
 * next route.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SelectableSignallingRoutePrototypeFactory;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePath;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePrototype;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoutePrototypeFactory;

import org.openide.util.Lookup;

public class ExampleSelectableSignallingRoutePrototypeFactory implements SelectableSignallingRoutePrototypeFactory {

	@Override
	public boolean isSupported(SignallingRoutePath routePath, Lookup context) {
		// Both conditions must hold; the name test is case-sensitive, and the lookup context is
		// ignored.
		return routePath.getTargetSignal().getName().startsWith("R") && routePath.getTargetSignal().getFunction() == SignalFunction.EXIT;
	}

	@Override
	public SignallingRoutePrototype create(SignallingRoutePath path, Lookup context) {
		// An anonymous subclass of the path adapter whose only override is isReserveWithNextRoute.
		return new SignallingRoutePrototypeFactory.SignallingRoutePrototypeAdapter(path) {
			@Override
			public boolean isReserveWithNextRoute() {
				return true;
			}
		};
	}
}
