/*
 * Describes the alternate-tracks algorithm for double-track stations to the Lookup: its name,
 * Bundle texts, settings class, and a restriction to one station type.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;

import org.openide.util.lookup.ServiceProvider;

/**
 * DispatchingAlgorithm lookups find the class through this registration; getAlgorithm matches it
 * by the name DoubleTrackStationAlternateTracks.
 */
@ServiceProvider(service = DispatchingAlgorithm.class)
public class DoubleTrackStationAlternateTracksAlgorithm implements DispatchingAlgorithm<DoubleTrackStationAlternateTracksAlgorithmConfiguration> {

    public static String NAME = "DoubleTrackStationAlternateTracks";

    public static Class<DoubleTrackStationAlternateTracksAlgorithmConfiguration> CONFIG_CLASS = DoubleTrackStationAlternateTracksAlgorithmConfiguration.class;

    public static DoubleTrackStationAlternateTracksAlgorithm INSTANCE = new DoubleTrackStationAlternateTracksAlgorithm();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.doubleTrackStationAlternateTracksAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.doubleTrackStationAlternateTracksAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // Only StationType.Station qualifies, so getAvailableAlgorithms(type) drops this algorithm
        // for every other type.
        return type == StationType.Station;
    }

    @Override
    public Class<DoubleTrackStationAlternateTracksAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }
}
