/*
 * An UnmetConstraints with nothing in it, shared as a single instance. Every query answers false,
 * an empty stream or an empty Optional, whatever class is asked for.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.Optional;
import java.util.stream.Stream;

public class NoUnmetConstraints implements UnmetConstraints {

    /**
     * The class holds no state, so a single instance serves all callers.
     */
    private static final NoUnmetConstraints INSTANCE = new NoUnmetConstraints();

    private NoUnmetConstraints() {
    }

    @Override
    public <T extends Constraint> boolean hasUnmetConstraint(Class<T> constraintClass) {
        return false;
    }

    @Override
    public boolean hasUnmetConstraints() {
        return false;
    }

    public static UnmetConstraints getInstance() {
        return INSTANCE;
    }

    @Override
    public Stream<Constraint> getUnmetConstraints() {
        return Stream.empty();
    }

    @Override
    public <T extends Constraint> Stream<T> getUnmetConstraints(Class<T> poiClass) {
        return Stream.empty();
    }

    @Override
    public <T extends Constraint> Optional<T> getUnmetConstraint(Class<T> constraintClass) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "No unmet constraints";
    }
}
