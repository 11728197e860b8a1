/*
 * Describes the dispatching algorithm that keeps train order at a double-track junction: a fixed
 * name, a localized display name and description, availability only at StationType.Junction, and
 * KeepOrderInDoubleTrackJunctionAlgorithmConfiguration as its settings class.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered with NetBeans Lookup under the DispatchingAlgorithm service type, like the station
 * algorithms.
 */
@ServiceProvider(service = DispatchingAlgorithm.class)
public class KeepOrderInDoubleTrackJunctionAlgorithm implements DispatchingAlgorithm<KeepOrderInDoubleTrackJunctionAlgorithmConfiguration> {

    public static KeepOrderInDoubleTrackJunctionAlgorithm INSTANCE = new KeepOrderInDoubleTrackJunctionAlgorithm();
    
    public static String NAME = "KeepOrderInDoubleTrackJunction";
    public static Class<KeepOrderInDoubleTrackJunctionAlgorithmConfiguration>CONFIG_CLASS = KeepOrderInDoubleTrackJunctionAlgorithmConfiguration.class;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.keepOrderInDoubleTrackJunctionAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.keepOrderInDoubleTrackJunctionAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType stationType) {
        // Unlike the station algorithms, this one is offered only for StationType.Junction.
        return stationType == StationType.Junction;
    }

    @Override
    public Class<KeepOrderInDoubleTrackJunctionAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }

}
