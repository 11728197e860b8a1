/*
 * Describes the crossing-area algorithm to the Lookup: its name CrossingArea, texts from Bundle,
 * availability for every station type, and its settings class.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;

import org.openide.util.lookup.ServiceProvider;

/**
 * This registration lets getAvailableAlgorithms and getAlgorithm find the class through
 * Lookup.getDefault(). getAlgorithm matches on NAME, which equals what the default getName derives
 * by stripping the trailing Algorithm from the class name.
 */
@ServiceProvider(service = DispatchingAlgorithm.class)
public class CrossingAreaAlgorithm implements DispatchingAlgorithm<CrossingAreaAlgorithmConfiguration> {

    public static String NAME = "CrossingArea";

    public static Class<CrossingAreaAlgorithmConfiguration> CONFIG_CLASS = CrossingAreaAlgorithmConfiguration.class;

    public static CrossingAreaAlgorithm INSTANCE = new CrossingAreaAlgorithm();

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.crossingArea_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.crossingArea_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType type) {
        // this applies to each type of station/crossing point
        return true;
    }

    @Override
    public Class<CrossingAreaAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }

}
