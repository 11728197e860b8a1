/*
 * Creates interlocking dispatchers for macro stations of Station type, and only when the
 * dispatching simulation option is enabled for the factory's lookup. The default constructor binds
 * Lookup.EMPTY, and createFactorySponsorFor returns a copy bound to a real context.
 * createEntityForObj takes Micro, SimEntityFactory and AvailableMicroTrainPaths from that lookup
 * and checks each with Verify. It then finds the matching micro station and passes its dispatching
 * configuration, with those objects, to the dispatcher.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.StationDispatchingConfiguration;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.simulation.settings.DispatchingSimulationOption;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class InterlockingSimStationDispatcherFactory
        extends TypeSafeSimEntityFactory<MacroStation, InterlockingSimStationDispatcher>
        implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public InterlockingSimStationDispatcherFactory() {
        // Nothing can be found in Lookup.EMPTY, so building an entity with this instance fails its
        // first Verify check.
        this(Lookup.EMPTY);
    }

    public InterlockingSimStationDispatcherFactory(Lookup context) {
        super(MacroStation.class, InterlockingSimStationDispatcher.class);
        this.context = context;
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new InterlockingSimStationDispatcherFactory(context);
    }

    @Override
    protected boolean isObjSupported(MacroStation obj) {
        // Stations of Junction type do not pass this test; only the Station type, with the option
        // enabled, is accepted.
        return obj.getStationType() == StationType.Station
                && DispatchingSimulationOption.INSTANCE.isEnabled(context);
    }

    @Override
    protected InterlockingSimStationDispatcher createEntityForObj(MacroStation obj) {
        Micro micro = context.lookup(Micro.class);
        Verify.verify(micro != null, "Micro not found in the context");

        // The macro station is mapped to its micro counterpart, whose dispatching configuration
        // drives the dispatcher built below.
        MicroStation microStation = micro.findMicroStation(obj);
        StationDispatchingConfiguration dispatchingConfiguration = microStation.getDispatchingConfiguration();

        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Verify.verify(simEntityFactory != null, "SimEntityFactory not found in the context");

        AvailableMicroTrainPaths availableMicroTrainPaths = context.lookup(AvailableMicroTrainPaths.class);
        Verify.verify(availableMicroTrainPaths != null, "AvailableMicroTrainPaths not found in the context");

        return new InterlockingSimStationDispatcher(obj, dispatchingConfiguration, simEntityFactory,
                micro, availableMicroTrainPaths);
    }
}
