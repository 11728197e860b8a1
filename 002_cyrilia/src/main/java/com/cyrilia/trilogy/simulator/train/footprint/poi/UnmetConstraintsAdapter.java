/*
 * Computes unmet constraints from a points-of-interest collection and a train state query,
 * evaluating isMet again on each call. It overrides the defaults so the collection is asked for
 * the requested constraint type directly. takeSnapshot hands the constraints unmet at that moment,
 * as a list, to FixedUnmetConstraints.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UnmetConstraintsAdapter implements UnmetConstraints {

    private final PointsOfInterest pointsOfInterest;
    private final SimTrainStateQuery state;

    public UnmetConstraintsAdapter(PointsOfInterest pointsOfInterest, SimTrainStateQuery state) {
        // Both arguments are required; a null one makes checkArgument throw an
        // IllegalArgumentException.
        Preconditions.checkArgument(pointsOfInterest != null, "PointsOfInterest cannot be null");
        Preconditions.checkArgument(state != null, "SimTrainStateQuery cannot be null");

        this.pointsOfInterest = pointsOfInterest;
        this.state = state;
    }

    @Override
    public boolean hasUnmetConstraints() {
        // This stops at the first unmet constraint found, so later constraints are not evaluated
        // once one fails.
        return pointsOfInterest.getPointsOfInterest(Constraint.class)
                               .filter(c -> !c.isMet(state))
                               .findAny()
                               .isPresent();
    }

    @Override
    public Stream<Constraint> getUnmetConstraints() {
        return pointsOfInterest.getPointsOfInterest(Constraint.class)
                               .filter(c -> !c.isMet(state));
    }

    @Override
    public <T extends Constraint> Stream<T> getUnmetConstraints(Class<T> constraintClass) {
        return pointsOfInterest.getPointsOfInterest(constraintClass)
                               .filter(c -> !c.isMet(state));
    }

    @Override
    public <T extends Constraint> boolean hasUnmetConstraint(Class<T> constraintClass) {
        return pointsOfInterest.getPointsOfInterest(constraintClass)
                               .filter(c -> !c.isMet(state))
                               .findAny()
                               .isPresent();
    }

    @Override
    public <T extends Constraint> Optional<T> getUnmetConstraint(Class<T> constraintClass) {
        return pointsOfInterest.getPointsOfInterest(constraintClass)
                               .filter(c -> !c.isMet(state))
                               .findAny();
    }

    @Override
    public UnmetConstraints takeSnapshot() {
        // The list is collected at call time, so it holds the constraints unmet at that moment.
        return new FixedUnmetConstraints(getUnmetConstraints().collect(Collectors.toList()));
    }

    @Override
    public String toString() {
        // Each entry is the constraint's text and its partial distance joined by @. isMet is
        // evaluated again while building the string.
        return "Unmet constraints: " +
               getUnmetConstraints()
                       .map(it -> it.toString() + "@" + it.getPartialDistance())
                       .collect(Collectors.joining(", "));
    }
}
