/*
 * Describes the dispatching algorithm that keeps crossing long trains out of the station: a
 * constant name, a display name and description from the package's Bundle, availability only at
 * StationType.Station, and KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration as its
 * settings class.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered as a DispatchingAlgorithm service so NetBeans Lookup can list it alongside the other
 * algorithms.
 */
@ServiceProvider(service = DispatchingAlgorithm.class)
public class KeepCrossingLongTrainsOutOfStationAlgorithm implements DispatchingAlgorithm<KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration> {

    public static KeepCrossingLongTrainsOutOfStationAlgorithm INSTANCE = new KeepCrossingLongTrainsOutOfStationAlgorithm();
    
    /**
     * getName returns this value unchanged, while the display text comes from Bundle, so the name
     * stays the same across locales.
     */
    public static String NAME = "KeepCrossingLongTrainsOutOfStation";
    public static Class<KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration> CONFIG_CLASS = KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration.class;
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.keepCrossingLongTrainsOutOfStationAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.keepCrossingLongTrainsOutOfStationAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType stationType) {
        return stationType == StationType.Station;
    }

    @Override
    public Class<KeepCrossingLongTrainsOutOfStationAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }

}
