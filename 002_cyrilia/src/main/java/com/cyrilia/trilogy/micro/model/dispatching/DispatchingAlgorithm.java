package com.cyrilia.trilogy.micro.model.dispatching;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.StationType;

import org.openide.util.Lookup;

/**
 * Represents an algorithm for arranging the dispatching of trains on stations or types of points.
 *
 * @param <T> the configuration class for this algorithm
 *
 */
public interface DispatchingAlgorithm<T extends DispatchingAlgorithmConfiguration> {

    /**
     * The default drops a trailing "Algorithm" from the class name, e.g. CrossingAreaAlgorithm
     * gives "CrossingArea". Overrides must return the same name the configurations were saved
     * with.
     */
    default String getName() {
        return this.getClass().getSimpleName().replaceAll("Algorithm$", "");
    }

    String getDisplayName();

    default String getDescription() {
        return "";
    }

    boolean isAvailableForStationType(StationType type);

    Class<T> getConfigurationClass();

    /**
     * Indicates if the algorithm should be enabled in new configurations of stations of the selected type.
     *
     * @return true if the algorithm is enabled by default., false otherwise (by default).
     */
    default boolean isEnabledByDefault() {
        return false;
    }

    /**
     * Indicates if the algorithm is not displayed on the GUI the algorithm has been
     * disabled.
     *
     * @note if this function returns true and the algorithm has been disabled, even when
     * loading a configuration that uses the algorithm, you won't be able to enable it
     * again from the GUI. It will only possible to switch to another (visible)
     * algorithm though the dialog GUI.
     *
     * @return true if the algorithm is hidden if it has been disabled., false otherwise
     *         (by default).
     */
    default boolean isHiddenIfDisabled() {
        return false;
    }

    static Iterable<? extends DispatchingAlgorithm> getAvailableAlgorithms() {
        return Lookup.getDefault().lookupAll(DispatchingAlgorithm.class);
    }

    static Iterable<? extends DispatchingAlgorithm> getAvailableAlgorithms(StationType stationType) {
        // A lazy filtered view; the filter runs each time the result is iterated.
        return Iterables.filter(Lookup.getDefault().lookupAll(DispatchingAlgorithm.class), (d) -> d.isAvailableForStationType(stationType));
    }

    /**
     * Returns the first algorithm whose name matches exactly and case-sensitively. It throws
     * instead of returning null, so an unknown name in a loaded file fails here.
     */
    static DispatchingAlgorithm getAlgorithm(String algorithmName) {
        for (DispatchingAlgorithm dispatchingAlgorithm : Lookup.getDefault().lookupAll(DispatchingAlgorithm.class)) {
            if (dispatchingAlgorithm.getName().equals(algorithmName)) {
                return dispatchingAlgorithm;
            }
        }
        throw new IllegalArgumentException("Unknown algorithm: " + algorithmName);
    }
}
