/*
 * Describes the keep-exit-order-in-station dispatching algorithm: a fixed name, a localized
 * display text and description, availability only at StationType.Station, and
 * KeepExitOrderInStationAlgorithmConfiguration as the class holding its settings.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import com.cyrilia.trilogy.macro.model.StationType;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = DispatchingAlgorithm.class)
public class KeepExitOrderInStationAlgorithm implements DispatchingAlgorithm<KeepExitOrderInStationAlgorithmConfiguration> {
 /**
  * A static, non-final instance that can be reached without a Lookup query.
  */
 public static KeepExitOrderInStationAlgorithm INSTANCE = new KeepExitOrderInStationAlgorithm();

    public static String NAME = "KeepExitOrderInStation";
    public static Class<KeepExitOrderInStationAlgorithmConfiguration> CONFIG_CLASS = KeepExitOrderInStationAlgorithmConfiguration.class;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.keepExitOrderInStationAlgorithm_DN();
    }

    @Override
    public String getDescription() {
        return Bundle.keepExitOrderInStationAlgorithm_SD();
    }

    @Override
    public boolean isAvailableForStationType(StationType stationType) {
        // True only for StationType.Station; junctions and null give false.
        return stationType == StationType.Station;
    }

    @Override
    public Class<KeepExitOrderInStationAlgorithmConfiguration> getConfigurationClass() {
        return CONFIG_CLASS;
    }

}
