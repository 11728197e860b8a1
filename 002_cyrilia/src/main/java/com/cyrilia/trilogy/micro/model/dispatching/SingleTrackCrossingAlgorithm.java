/*
 * Describes the single-track crossing dispatching algorithm as a service published through the
 * Lookup ServiceProvider registration. It supplies a fixed name, a display name and a description
 * from the Bundle, and the configuration class. It is offered only for stations of type Station.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class SingleTrackCrossingAlgorithm implements DispatchingAlgorithm<SingleTrackCrossingAlgorithmConfiguration> { 

    /**
     * Returned by getName.
     */
    public static String NAME = "SingleTrackCrossing";
    public static Class<SingleTrackCrossingAlgorithmConfiguration> CONFIG_CLASS = SingleTrackCrossingAlgorithmConfiguration.class;
    /**
     * Shared instance for code that needs this descriptor directly.
     */
    public static SingleTrackCrossingAlgorithm INSTANCE = new SingleTrackCrossingAlgorithm();
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.singleTrackCrossingAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.singleTrackCrossingAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // Junctions and every other station type get false.
        return type == StationType.Station;
    }

    @Override
    public Class<SingleTrackCrossingAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }
        
}
