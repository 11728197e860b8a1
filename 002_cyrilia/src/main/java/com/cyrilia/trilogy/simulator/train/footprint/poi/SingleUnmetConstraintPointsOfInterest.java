/*
 * Wraps a single non-null Constraint and reports it as the only point of interest.
 * getUnmetConstraints ignores the train state and returns a fixed result built from that
 * constraint instead of the interface's default adapter. Class queries test the constraint with
 * isInstance, so it is returned only for classes it is an instance of.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * {@link PointsOfInterest} implementation that has a single unmet constraint.
 */
public class SingleUnmetConstraintPointsOfInterest implements PointsOfInterest {
    /** Unmet constraint. */
    private final Constraint constraint;

    /**
     * Constructor.
     * @param constraint                       point of interest
     */
    public SingleUnmetConstraintPointsOfInterest(final Constraint constraint) {
        // A null constraint throws IllegalArgumentException, so the fixed answers below always
        // refer to a real constraint.
        Preconditions.checkArgument(constraint != null);
        this.constraint = constraint;
    }

    @Override
    public boolean hasPointsOfInterest() {
        return true;
    }

    @Override
    public long countPointsOfInterest() {
        // Returns 1 directly instead of counting the default stream.
        return 1;
    }

    @Override
    public UnmetConstraints getUnmetConstraints(final SimTrainStateQuery state) {
        // The state argument is unused, so the constraint is reported as unmet whatever the
        // train's state.
        return new FixedUnmetConstraints(this.constraint);
    }

    @Override
    public <T extends PointOfInterest> boolean hasPointsOfInterest(final Class<T> poiClass) {
        return poiClass.isInstance(this.constraint);
    }

    @Override
    public long countPointsOfInterest(final Class<? extends PointOfInterest> poiClass) {
        return poiClass.isInstance(this.constraint) ? 1 : 0;
    }

    @Override
    public <T extends PointOfInterest> Optional<T> getPointOfInterest(final Class<T> poiClass) {
        // The cast is safe only because isInstance was checked first, and a class that does not
        // match gives Optional.empty().
        return poiClass.isInstance(this.constraint) ? Optional.of(poiClass.cast(this.constraint)) : Optional.empty();
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(final Class<T> poiClass) {
        // Streams the Optional from getPointOfInterest, giving zero or one element.
        return Streams.stream(this.getPointOfInterest(poiClass));
    }
}
