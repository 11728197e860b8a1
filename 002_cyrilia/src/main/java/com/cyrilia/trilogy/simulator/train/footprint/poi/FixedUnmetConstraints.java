/*
 * A non-empty set of constraints that are all reported as unmet. Type queries keep the constraints
 * for which Class.isInstance is true and cast them.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FixedUnmetConstraints implements UnmetConstraints {
    private final Constraint[] constraints;

    public FixedUnmetConstraints(Constraint... constraints) {
        // A null array, an empty array or any null element fails with IllegalArgumentException, so
        // the streams and loops below never meet null.
        Preconditions.checkArgument(constraints != null, "Constraints cannot be null");
        Preconditions.checkArgument(constraints.length > 0, "Constraints cannot be empty");

        for(Constraint constraint : constraints) {
            Preconditions.checkArgument(constraint != null, "Constraints cannot contains null elements");
        }

        // The array is stored as given, without a copy.
        this.constraints = constraints;
    }

    @Override
    public <T extends Constraint> Stream<T> getUnmetConstraints(Class<T> constraintClass) {
        return Stream.of(constraints)
                .filter(constraintClass::isInstance)
                .map(constraintClass::cast);
    }

    public FixedUnmetConstraints(List<? extends Constraint> constraints) {
        // The list is turned into an array, and the same checks run through the varargs
        // constructor. A null list fails with NullPointerException on size() before those checks.
        this(constraints.toArray(new Constraint[constraints.size()]));
    }

    @Override
    public Stream<Constraint> getUnmetConstraints() {
        return Stream.of(constraints);
    }

    @Override
    public boolean hasUnmetConstraints() {
        // This is always true because construction forbids an empty array.
        return true;
    }

    @Override
    public <T extends Constraint> boolean hasUnmetConstraint(Class<T> constraintClass) {
        for(Constraint constraint : constraints) {
            if (constraintClass.isInstance(constraint)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends Constraint> Optional<T> getUnmetConstraint(Class<T> constraintClass) {
        // Returns the first match in array order.
        for(Constraint constraint : constraints) {
            if (constraintClass.isInstance(constraint)) {
                return Optional.of(constraintClass.cast(constraint));
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Joins each constraint's string form with commas, for example "Unmet constraints: A, B".
        return "Unmet constraints: " + getUnmetConstraints().map(Object::toString).collect(Collectors.joining(", "));
    }
}
