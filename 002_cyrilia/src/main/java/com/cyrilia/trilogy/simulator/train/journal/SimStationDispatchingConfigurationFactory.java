/*
 * Builds a dispatching configuration for each macro station. It finds the matching micro station
 * through the Micro model held in the factory's context and wraps that station's dispatching
 * settings in StandardSimStationDispatchingConfiguration. createFactorySponsorFor yields a new
 * factory bound to a given context, and only that context's lookup supplies the Micro model.
 */
package com.cyrilia.trilogy.simulator.train.journal;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class SimStationDispatchingConfigurationFactory
	extends TypeSafeSimEntityFactory<MacroStation, SimStationDispatchingConfiguration>
	implements ContextAwareSimEntityFactorySponsor
{
	private final Lookup context;

	public SimStationDispatchingConfigurationFactory()
	{
		// Lookup.EMPTY holds no Micro, so a factory made this way fails in createEntityForObj
		// unless it is rebuilt through createFactorySponsorFor.
		this(Lookup.EMPTY);
	}

	public SimStationDispatchingConfigurationFactory(Lookup context)
	{
		super(MacroStation.class, SimStationDispatchingConfiguration.class);
		this.context = context;
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(Lookup context)
	{
		return new SimStationDispatchingConfigurationFactory(context);
	}

	@Override
	protected SimStationDispatchingConfiguration createEntityForObj(MacroStation obj)
	{
		Micro micro = context.lookup(Micro.class);
		// A Micro must be registered in the context; without one this throws VerifyException
		// before any station lookup.
		Verify.verify(micro != null, "Micro not found in the context");
		MicroStation microStation = micro.findMicroStation(obj);
		StationDispatchingConfiguration dispatchingConfiguration =
			microStation.getDispatchingConfiguration();
		return new StandardSimStationDispatchingConfiguration(dispatchingConfiguration);
	}
}
