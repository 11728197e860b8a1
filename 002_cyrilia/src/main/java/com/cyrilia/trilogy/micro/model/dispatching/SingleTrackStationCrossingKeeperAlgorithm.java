/*
 * Describes the single-track station crossing keeper algorithm as a service published through the
 * Lookup ServiceProvider registration. It supplies a fixed name, a display name and a description
 * from the Bundle, and its configuration class. It is offered only for stations of type Station.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class SingleTrackStationCrossingKeeperAlgorithm implements DispatchingAlgorithm<SingleTrackStationCrossingKeeperAlgorithmConfiguration> {
    
    public static String NAME = "SingleTrackStationCrossingKeeper";
    public static Class<SingleTrackStationCrossingKeeperAlgorithmConfiguration> CONFIG_CLASS = SingleTrackStationCrossingKeeperAlgorithmConfiguration.class;
    /**
     * Shared instance for code that needs this descriptor directly.
     */
    public static SingleTrackStationCrossingKeeperAlgorithm INSTANCE = new SingleTrackStationCrossingKeeperAlgorithm();
    
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.singleTrackCrossingKeeperAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.singleTrackCrossingKeeperAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // Junctions and every other station type get false.
        return type == StationType.Station;
    }

    @Override
    public Class<SingleTrackStationCrossingKeeperAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }
    
}
