package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Predicates;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A query view over constraints that are currently unmet. Every default method is derived from the
 * single abstract stream: filtering by type, testing for presence, picking any one, or sorting by
 * partial distance. The ifPresent methods start chained choosers that pair a constraint type with
 * a callback.
 */
public interface UnmetConstraints {

    Stream<Constraint> getUnmetConstraints();

    default <T extends Constraint> Stream<T> getUnmetConstraints(Class<T> constraintClass) {
        return getUnmetConstraints()
                .filter(constraintClass::isInstance)
                .map(constraintClass::cast);
    }

    default boolean hasUnmetConstraints() {
        return hasUnmetConstraint(Constraint.class);
    }

    /**
     * anyMatch with an always-true predicate is true as soon as one element exists, and false for
     * an empty stream.
     */
    default <T extends Constraint> boolean hasUnmetConstraint(Class<T> constraintClass) {
        return getUnmetConstraints(constraintClass)
                .anyMatch(Predicates.alwaysTrue());
    }

    default <T extends Constraint> Optional<T> getUnmetConstraint(Class<T> constraintClass) {
        return getUnmetConstraints(constraintClass)
                .findAny();
    }

    /**
     * Results are sorted in ascending order of partial distance, so the smallest distance comes
     * first.
     */
    default <T extends Constraint> Stream<T> getUnmetConstraintSortedByDistance(
            Class<T> poiClass) {
        return getUnmetConstraints(poiClass)
                .sorted(Comparator.comparing(PointOfInterest::getPartialDistance));
    }

    /**
     * Starts a chain from this view. What orElse does with the consumer or predicate is decided by
     * ChainedUnmetConstraintsChooserImpl.
     */
    default <T extends Constraint> ChainedUnmetConstraintsChooser ifPresent(
            Class<T> constraintClass, Consumer<T> c) {
        return ChainedUnmetConstraintsChooserImpl.create(this)
                                                 .orElse(constraintClass, c);
    }

    default <T extends Constraint> ChainedUnmetConstraintsChooser ifPresent(
            Class<T> poiClass, Predicate<T> c) {
        return ChainedUnmetConstraintsChooserImpl.create(this)
                                                 .orElse(poiClass, c);
    }

    interface ChainedUnmetConstraintsChooser {

        <T extends Constraint> ChainedUnmetConstraintsChooser orElse(
                Class<T> constraintClass, Consumer<T> c);

        <T extends Constraint> ChainedUnmetConstraintsChooser orElse(
                Class<T> constraintClass, Predicate<T> c);

    }

    /**
     * The default returns this same view. Implementations whose results depend on changing state
     * can override it to return a fixed copy.
     */
    default UnmetConstraints takeSnapshot() {
        return this;
    }

}
