/*
 * Implements a first-match chain over a set of unmet constraints. Each orElse looks up an unmet
 * constraint of the given class and, on a match, returns a finished chooser that ignores every
 * later step. Chains start in the pending state through create, which wraps the constraints.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public abstract class ChainedUnmetConstraintsChooserImpl implements UnmetConstraints.ChainedUnmetConstraintsChooser {

    public static <T extends Constraint> UnmetConstraints.ChainedUnmetConstraintsChooser create(UnmetConstraints inner) {
        return new Pending(inner);
    }

    /**
     * One stateless finished instance serves every chain.
     */
    private static final Done DONE = new Done();

    private static class Done extends ChainedUnmetConstraintsChooserImpl {

        @Override
        public <T extends Constraint> UnmetConstraints.ChainedUnmetConstraintsChooser orElse(Class<T> constraintClass, Consumer<T> consumer) {
            return this;
        }

        @Override
        public <T extends Constraint> UnmetConstraints.ChainedUnmetConstraintsChooser orElse(Class<T> constraintClass, Predicate<T> predicate) {
            return this;
        }

    }

    private static class Pending extends ChainedUnmetConstraintsChooserImpl {

        private final UnmetConstraints inner;

        private Pending(UnmetConstraints inner) {
            this.inner = inner;
        }

        @Override
        public <T extends Constraint> UnmetConstraints.ChainedUnmetConstraintsChooser orElse(Class<T> constraintClass, Consumer<T> consumer) {
            // With the consumer form, any unmet constraint of the class ends the chain after the
            // consumer has run on it.
            Optional<T> unmetConstraint = inner.getUnmetConstraint(constraintClass);
            if (unmetConstraint.isPresent()) {
                consumer.accept(unmetConstraint.get());
                return ChainedUnmetConstraintsChooserImpl.DONE;
            }
            return this;
        }

        @Override
        public <T extends Constraint> UnmetConstraints.ChainedUnmetConstraintsChooser orElse(Class<T> constraintClass, Predicate<T> predicate) {
            Optional<T> unmetConstraint = inner.getUnmetConstraint(constraintClass);
            // With the predicate form, the chain ends only if the predicate returns true. A false
            // result, or no such constraint, keeps the chain pending so later steps are still
            // tried.
            if (unmetConstraint.isPresent() && predicate.test(unmetConstraint.get())) {
                return ChainedUnmetConstraintsChooserImpl.DONE;
            } else {
                return this;
            }
        }

    }

}
