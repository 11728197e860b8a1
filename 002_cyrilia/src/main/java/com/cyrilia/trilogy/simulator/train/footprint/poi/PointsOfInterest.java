package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Predicates;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Interface representing a container of {@link PointOfInterest points of interest}.
 */
public interface PointsOfInterest {
    /**
     * Determine if the train is passing through any point of interest.
     * @return <tt>true</tt> if one or more POIs exist, <tt>false</tt> otherwise.
     */
    default boolean hasPointsOfInterest() {
        return hasPointsOfInterest(PointOfInterest.class);
    }

    /**
     * Determine if an instance/subclass of the given point of interest class exists.
     * @param poiClass      point of interest class
     * @return                  <tt>true</tt> if one or more POIs of the given class exists, <tt>false</tt> otherwise.
     */
    default <T extends PointOfInterest> boolean hasPointsOfInterest(final Class<T> poiClass) {
        // anyMatch with an always-true predicate stops at the first element, so this is a cheap
        // non-empty test that avoids counting the whole stream.
        return getPointsOfInterest(poiClass).anyMatch(Predicates.alwaysTrue());
    }

    /**
     * Count the total number points of interest.
     * @return                      total number of points of interest
     */
    default long countPointsOfInterest() {
        return getPointsOfInterest().count();
    }

    /**
     * Count the total number points of interest for an specific class.
     * @param poiClass      point of interest class
     * @return                      total number of points of interest
     */
    default long countPointsOfInterest(final Class<? extends PointOfInterest> poiClass) {
        return getPointsOfInterest(poiClass).count();
    }

    /**
     * Return any point of interest of a specific class.
     * @param poiClass      point of interest class
     * @param <T>           actual point of interest class
     * @return                  a point of interest of the specific class, or {@link Optional#empty()} if none exist
     */
    default <T extends PointOfInterest> Optional<T> getPointOfInterest(final Class<T> poiClass) {
        // findAny gives no ordering guarantee. Use getPointsOfInterestSortedByDistance when the
        // nearest POI is the one required.
        return getPointsOfInterest(poiClass).findAny();
    }

    /**
     * Return all the points of interest.
     * @return a stream of the points of interest
     */
    default Stream<PointOfInterest> getPointsOfInterest() {
        return getPointsOfInterest(PointOfInterest.class);
    }

    /**
     * Get the unmet constraints for the points of interest.
     * @param state         state of the train
     * @return the unmet constraints
     */
    default UnmetConstraints getUnmetConstraints(final SimTrainStateQuery state) {
        // The default adapter evaluates constraints lazily against the given train state.
        // Implementations holding one fixed constraint may override this.
        return new UnmetConstraintsAdapter(this, state);
    }


    /**
     * Return the points of interest of the given class sorted by distance.
     * @param poiClass      point of interest class
     * @param <T>           actual point of interest class
     * @return                  a stream of the points of interest sorted by partial distance
     */
    default <T extends PointOfInterest> Stream<T> getPointsOfInterestSortedByDistance(final Class<T> poiClass) {
        // Sorting is ascending by partial distance. POIs at equal distances keep the order of the
        // underlying stream.
        return getPointsOfInterest(poiClass).sorted(POI_COMPARATOR);
    }

    /**
     * Return the points of interest that are instance/subclases of the specific class.
     * @param poiClass      point of interest class
     * @param <T>           actual point of interest class
     * @return                  a stream of the points of interest
     */
    <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass);

    /** Comparator to sort points of interest based on distance. */
    Comparator<PointOfInterest> POI_COMPARATOR = Comparator.comparing(PointOfInterest::getPartialDistance);
}
