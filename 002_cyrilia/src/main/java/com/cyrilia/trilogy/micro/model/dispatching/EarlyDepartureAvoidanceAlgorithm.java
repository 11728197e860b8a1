/*
 * Describes the early-departure-avoidance dispatching algorithm to the rest of the program: its
 * fixed name, its localized display texts, the station type it applies to, and the configuration
 * class that holds its settings.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered with NetBeans Lookup so the algorithm can be found among the DispatchingAlgorithm
 * services.
 */
@ServiceProvider(service = DispatchingAlgorithm.class)
public class EarlyDepartureAvoidanceAlgorithm implements DispatchingAlgorithm<EarlyDepartureAvoidanceConfiguration> {

    public static EarlyDepartureAvoidanceAlgorithm INSTANCE = new EarlyDepartureAvoidanceAlgorithm();

    public static String NAME = "EarlyDepartureAvoidance";
    public static Class<EarlyDepartureAvoidanceConfiguration> CONFIG_CLASS = EarlyDepartureAvoidanceConfiguration.class;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.earlyDepartureAvoidanceAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.earlyDepartureAvoidanceAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType stationType) {
        // Offered only at StationType.Station; any other type, and null, give false.
        return stationType == StationType.Station;
    }

    @Override
    public Class<EarlyDepartureAvoidanceConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }

}
