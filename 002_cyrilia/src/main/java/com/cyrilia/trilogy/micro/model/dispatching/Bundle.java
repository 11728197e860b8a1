/*
 * Gives code in this package localized texts for the dispatching algorithms and their settings:
 * each static method passes a fixed key to NbBundle.getMessage with Bundle.class, which resolves
 * it in the Bundle properties resource of this package for the default locale. The keys form
 * families that share a stem and differ by the suffix _DN, _SD or _NT, plus one key ending in
 * NullText. The algorithm classes shown use the _DN key for getDisplayName and the _SD key for
 * getDescription. Nothing is cached here, so every call does a fresh lookup, and a key missing
 * from the resource makes the call throw MissingResourceException.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

import org.openide.util.NbBundle;

/**
 * Silences raw-type and deprecation compiler warnings for the whole class; it has no effect at run
 * time.
 */
@java.lang.SuppressWarnings({"rawtypes", "deprecation"})
class Bundle {

    // The private constructor keeps the class from being instantiated. Every member is static and
    // is called through the class name, and because the class is package-private only this package
    // can reach it.
    private Bundle() {
    }

    // Looks up "enabled_DN". As in every method below, the key is a string literal that is
    // separate from the method name. Renaming the method leaves the lookup intact, but changing
    // the literal needs a matching entry in the properties resource.
    static String enabled_DN() {
        return NbBundle.getMessage(Bundle.class, "enabled_DN");
    }

    // Same pattern with the "enabled_SD" key; the returned text is whatever the resource holds for
    // the default locale at the moment of the call.
    static String enabled_SD() {
        return NbBundle.getMessage(Bundle.class, "enabled_SD");
    }

    // Pairs in this class are not in alphabetical order and do not always list _DN before _SD, as
    // here where _SD comes first; lookups do not depend on that order.
    static String fullDispatcherEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "fullDispatcherEnabled_SD");
    }

    static String fullDispatcherEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "fullDispatcherEnabled_DN");
    }

    // Paired with delayThreshold_DN below and with delayThreshold_NT further down, making three
    // keys that share one stem.
    static String delayThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "delayThreshold_SD");
    }

    static String delayThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "delayThreshold_DN");
    }

    // Another three-key family: maxDispatchingRulesTime_SD here, _DN next and _NT near the end of
    // the class.
    static String maxDispatchingRulesTime_SD() {
        return NbBundle.getMessage(Bundle.class, "maxDispatchingRulesTime_SD");
    }

    static String maxDispatchingRulesTime_DN() {
        return NbBundle.getMessage(Bundle.class, "maxDispatchingRulesTime_DN");
    }

    static String stationDispatchingAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "stationDispatchingAlgorithm_SD");
    }

    static String stationDispatchingAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "stationDispatchingAlgorithm_DN");
    }

    // trainReadyToStartAdvance has _SD, _DN and, much lower, _NT keys; each is looked up on its
    // own, so one missing entry fails only its own method.
    static String trainReadyToStartAdvance_SD() {
        return NbBundle.getMessage(Bundle.class, "trainReadyToStartAdvance_SD");
    }

    static String trainReadyToStartAdvance_DN() {
        return NbBundle.getMessage(Bundle.class, "trainReadyToStartAdvance_DN");
    }

    // midplatformCrossoverSectors is the only stem whose three keys sit together, as _DN, _SD and
    // _NT in that order.
    static String midplatformCrossoverSectors_DN() {
        return NbBundle.getMessage(Bundle.class, "midplatformCrossoverSectors_DN");
    }

    static String midplatformCrossoverSectors_SD() {
        return NbBundle.getMessage(Bundle.class, "midplatformCrossoverSectors_SD");
    }

    static String midplatformCrossoverSectors_NT() {
        return NbBundle.getMessage(Bundle.class, "midplatformCrossoverSectors_NT");
    }

    // Five similar stems beginning with keepCrossingOrder or keepOrder follow. They are distinct
    // entries, so each needs its own line in the resource even where the names overlap.
    static String keepCrossingOrderEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingOrderEnabled_DN");
    }

    static String keepCrossingOrderEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingOrderEnabled_SD");
    }

    static String keepCrossingOrderThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingOrderThreshold_DN");
    }

    static String keepCrossingOrderThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingOrderThreshold_SD");
    }

    static String keepOrderThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "keepOrderThreshold_DN");
    }

    static String keepOrderThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "keepOrderThreshold_SD");
    }

    static String keepOrderThresholdEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "keepOrderThresholdEnabled_DN");
    }

    static String keepOrderThresholdEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "keepOrderThresholdEnabled_SD");
    }

    // Spelled the same as the keepOrderDelayThreshold property and XStream attribute of
    // CrossingAreaAlgorithmConfiguration.
    static String keepOrderDelayThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "keepOrderDelayThreshold_DN");
    }

    static String keepOrderDelayThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "keepOrderDelayThreshold_SD");
    }

    static String junctionDispatchingAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "junctionDispatchingAlgorithm_DN");
    }

    static String junctionDispatchingAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "junctionDispatchingAlgorithm_SD");
    }

    // singleTrackCrossingAlgorithm and singleTrackCrossingKeeperAlgorithm below are two different
    // stems; only the word Keeper separates their keys.
    static String singleTrackCrossingAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "singleTrackCrossingAlgorithm_DN");
    }

    static String singleTrackCrossingAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "singleTrackCrossingAlgorithm_SD");
    }

    static String singleTrackCrossingKeeperAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "singleTrackCrossingKeeperAlgorithm_DN");
    }

    static String singleTrackCrossingKeeperAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "singleTrackCrossingKeeperAlgorithm_SD");
    }

    static String fullJunctionDispatcherEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "fullJunctionDispatcherEnabled_DN");
    }

    static String fullJunctionDispatcherEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "fullJunctionDispatcherEnabled_SD");
    }

    static String mainTrackWithoutExitSignals_DN() {
        return NbBundle.getMessage(Bundle.class, "mainTrackWithoutExitSignals_DN");
    }

    static String mainTrackWithoutExitSignals_SD() {
        return NbBundle.getMessage(Bundle.class, "mainTrackWithoutExitSignals_SD");
    }

    // Returned by DoubleTrackStationAlternateTracksAlgorithm.getDisplayName, so this text names
    // that algorithm in any list built from the Lookup.
    static String doubleTrackStationAlternateTracksAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "doubleTrackStationAlternateTracksAlgorithm_DN");
    }

    // Returned by DoubleTrackStationAlternateTracksAlgorithm.getDescription.
    static String doubleTrackStationAlternateTracksAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "doubleTrackStationAlternateTracksAlgorithm_SD");
    }

    static String singleTrackStationDeadlockPreventionAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "singleTrackStationDeadlockPreventionAlgorithm_DN");
    }

    static String singleTrackStationDeadlockPreventionAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "singleTrackStationDeadlockPreventionAlgorithm_SD");
    }

    static String keepCrossingLongTrainsOutOfStationAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingLongTrainsOutOfStationAlgorithm_DN");
    }

    static String keepCrossingLongTrainsOutOfStationAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "keepCrossingLongTrainsOutOfStationAlgorithm_SD");
    }

    static String lengthThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "lengthThreshold_DN");
    }

    static String lengthThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "lengthThreshold_SD");
    }

    static String keepExitOrderInStationAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "keepExitOrderInStationAlgorithm_DN");
    }

    static String keepExitOrderInStationAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "keepExitOrderInStationAlgorithm_SD");
    }

    // Spelled the same as the divergingPaths property and XStream attribute of
    // CrossingAreaAlgorithmConfiguration.
    static String divergingPaths_DN() {
        return NbBundle.getMessage(Bundle.class, "divergingPaths_DN");
    }

    static String divergingPaths_SD() {
        return NbBundle.getMessage(Bundle.class, "divergingPaths_SD");
    }

    static String signalOpenTime_DN() {
        return NbBundle.getMessage(Bundle.class, "signalOpenTime_DN");
    }

    static String signalOpenTime_SD() {
        return NbBundle.getMessage(Bundle.class, "signalOpenTime_SD");
    }

    static String terminalStationAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "terminalStationAlgorithm_DN");
    }

    static String terminalStationAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "terminalStationAlgorithm_SD");
    }

    static String keepPassOrderInBorderJunctionAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "keepPassOrderInBorderJunctionAlgorithm_DN");
    }

    static String keepPassOrderInBorderJunctionAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "keepPassOrderInBorderJunctionAlgorithm_SD");
    }

    // keepPassOrderInBorderJunctionAlgorithmNullText is the only key without an underscore suffix;
    // it is still read the same way, with no message arguments.
    static String keepPassOrderInBorderJunctionAlgorithmNullText() {
        return NbBundle.getMessage(Bundle.class, "keepPassOrderInBorderJunctionAlgorithmNullText");
    }

    static String advanceThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "advanceThreshold_DN");
    }

    static String advanceThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "advanceThreshold_SD");
    }

    static String keepOrderInDoubleTrackJunctionAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "keepOrderInDoubleTrackJunctionAlgorithm_DN");
    }

    static String keepOrderInDoubleTrackJunctionAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "keepOrderInDoubleTrackJunctionAlgorithm_SD");
    }

    static String dispatcherMode_DN() {
        return NbBundle.getMessage(Bundle.class, "dispatcherMode_DN");
    }

    static String dispatcherMode_SD() {
        return NbBundle.getMessage(Bundle.class, "dispatcherMode_SD");
    }

    static String earlyDepartureAvoidanceAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "earlyDepartureAvoidanceAlgorithm_DN");
    }

    static String earlyDepartureAvoidanceAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "earlyDepartureAvoidanceAlgorithm_SD");
    }

    static String arrivalDepartureDifferenceThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "arrivalDepartureDifferenceThreshold_DN");
    }

    static String arrivalDepartureDifferenceThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "arrivalDepartureDifferenceThreshold_SD");
    }

    // maxDispatchingRulesTime_NT completes the family begun near the top and is read exactly like
    // its _SD and _DN siblings.
    static String maxDispatchingRulesTime_NT() {
        return NbBundle.getMessage(Bundle.class, "maxDispatchingRulesTime_NT");
    }

    static String delayThreshold_NT() {
        return NbBundle.getMessage(Bundle.class, "delayThreshold_NT");
    }

    // keepPassOrderInBorderJunction_DN and _SD are separate keys from the
    // keepPassOrderInBorderJunctionAlgorithm_DN and _SD pair above, and both pairs exist side by
    // side.
    static String keepPassOrderInBorderJunction_DN() {
        return NbBundle.getMessage(Bundle.class, "keepPassOrderInBorderJunction_DN");
    }

    static String keepPassOrderInBorderJunction_SD() {
        return NbBundle.getMessage(Bundle.class, "keepPassOrderInBorderJunction_SD");
    }

    static String trainReadyToStartAdvance_NT() {
        return NbBundle.getMessage(Bundle.class, "trainReadyToStartAdvance_NT");
    }

    static String applyToSegmentBoundaries_DN() {
        return NbBundle.getMessage(Bundle.class, "applyToSegmentBoundaries_DN");
    }

    static String applyToSegmentBoundaries_SD() {
        return NbBundle.getMessage(Bundle.class, "applyToSegmentBoundaries_SD");
    }

    // This is not the same key as delayThreshold_DN, even though
    // DoubleTrackStationAlternateTracksAlgorithmConfiguration calls its own property
    // delayThreshold.
    static String alternateTrackDelayThreshold_DN() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackDelayThreshold_DN");
    }

    static String alternateTrackDelayThreshold_SD() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackDelayThreshold_SD");
    }

    static String entranceTrackCheckerDeepness_DN() {
        return NbBundle.getMessage(Bundle.class, "entranceTrackCheckerDeepness_DN");
    }

    static String entranceTrackCheckerDeepness_SD() {
        return NbBundle.getMessage(Bundle.class, "entranceTrackCheckerDeepness_SD");
    }

    // Returned by CrossingAreaAlgorithm.getDisplayName.
    static String crossingArea_DN() {
        return NbBundle.getMessage(Bundle.class, "crossingArea_DN");
    }

    // Returned by CrossingAreaAlgorithm.getDescription.
    static String crossingArea_SD() {
        return NbBundle.getMessage(Bundle.class, "crossingArea_SD");
    }

    static String singleTrackJunctionDeadlockPreventionAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "singleTrackJunctionDeadlockPreventionAlgorithm_DN");
    }

    static String singleTrackJunctionDeadlockPreventionAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "singleTrackJunctionDeadlockPreventionAlgorithm_SD");
    }

    // crossingAreaName matches the PROP_CROSSING_AREA_NAME value and the XStream attribute of
    // CrossingAreaAlgorithmConfiguration.
    static String crossingAreaName_DN() {
        return NbBundle.getMessage(Bundle.class, "crossingAreaName_DN");
    }

    static String crossingAreaName_SD() {
        return NbBundle.getMessage(Bundle.class, "crossingAreaName_SD");
    }

    static String singleTrackTurnbackPointDeadlockPreventionAlgorithm_DN() {
        return NbBundle.getMessage(Bundle.class, "singleTrackTurnbackPointDeadlockPreventionAlgorithm_DN");
    }

    static String singleTrackTurnbackPointDeadlockPreventionAlgorithm_SD() {
        return NbBundle.getMessage(Bundle.class, "singleTrackTurnbackPointDeadlockPreventionAlgorithm_SD");
    }

    static String crossingSide_DN() {
        return NbBundle.getMessage(Bundle.class, "crossingSide_DN");
    }

    static String crossingSide_SD() {
        return NbBundle.getMessage(Bundle.class, "crossingSide_SD");
    }

    static String blockAtHome_DN() {
        return NbBundle.getMessage(Bundle.class, "blockAtHome_DN");
    }

    static String blockAtHome_SD() {
        return NbBundle.getMessage(Bundle.class, "blockAtHome_SD");
    }

    static String stationWithoutExitDeadlockPrevention_DN() {
        return NbBundle.getMessage(Bundle.class, "stationWithoutExitDeadlockPrevention_DN");
    }

    static String stationWithoutExitDeadlockPrevention_SD() {
        return NbBundle.getMessage(Bundle.class, "stationWithoutExitDeadlockPrevention_SD");
    }

    // This last pair, alternateTrackEnabled, has the same one-line shape as every other accessor
    // in the class.
    static String alternateTrackEnabled_DN() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackEnabled_DN");
    }

    static String alternateTrackEnabled_SD() {
        return NbBundle.getMessage(Bundle.class, "alternateTrackEnabled_SD");
    }
}
