/*
 * Describes the single-track junction deadlock prevention algorithm as a service published through
 * the Lookup ServiceProvider registration. It supplies a fixed name, a display name and a
 * description from the Bundle, and the configuration class. Unlike the station algorithms, it is
 * offered only for stations of type Junction.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class SingleTrackJunctionDeadlockPreventionAlgorithm implements DispatchingAlgorithm<SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration> {

    public static String NAME = "SingleTrackJunctionDeadlockPrevention";
    public static Class<SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration> CONFIG_CLASS = SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration.class;
    /**
     * Shared instance for code that needs this descriptor directly.
     */
    public static SingleTrackJunctionDeadlockPreventionAlgorithm INSTANCE = new SingleTrackJunctionDeadlockPreventionAlgorithm();
    
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.singleTrackJunctionDeadlockPreventionAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.singleTrackJunctionDeadlockPreventionAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // Stations of type Station and every other type get false.
        return type == StationType.Junction;
    }

    @Override
    public Class<SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }
        
   
}
