/*
 * Describes the single-track station deadlock prevention algorithm as a service published through
 * the Lookup ServiceProvider registration. It supplies a fixed name, a display name and a
 * description from the Bundle, and its configuration class. It is offered only for stations of
 * type Station.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class SingleTrackStationDeadlockPreventionAlgorithm implements DispatchingAlgorithm<SingleTrackStationDeadlockPreventionAlgorithmConfiguration> {

    public static String NAME = "SingleTrackStationDeadlockPrevention";
    public static Class<SingleTrackStationDeadlockPreventionAlgorithmConfiguration> CONFIG_CLASS = SingleTrackStationDeadlockPreventionAlgorithmConfiguration.class;
    /**
     * Shared instance for code that needs this descriptor directly.
     */
    public static SingleTrackStationDeadlockPreventionAlgorithm INSTANCE = new SingleTrackStationDeadlockPreventionAlgorithm();
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.singleTrackStationDeadlockPreventionAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.singleTrackStationDeadlockPreventionAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // Junctions and every other station type get false, in contrast to the junction deadlock
        // prevention algorithm.
        return type == StationType.Station;
    }

    @Override
    public Class<SingleTrackStationDeadlockPreventionAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }
    
}
