/*
 * Defines the contract for turning a source object into a simulation entity of a required type,
 * plus an extended variant that takes a fallback supplier. Any plain factory can be lifted to the
 * extended variant with wrap, which is how the decorators in this package accept either kind.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.SimEntity;

public interface SimEntityFactory extends AutoCloseable {

    <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType);

    default <IN, OUT extends SimEntity> Function<IN, OUT> createTransform(Class<OUT> requiredEntityType) {

        // Adapts creation into a Guava Function so that it can be applied to many sources in turn.
        return t -> createEntityFor(t, requiredEntityType);
    }

    @Override
    default void close() {
    }

    interface WithFallback extends SimEntityFactory {

        <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse);

        static SimEntityFactory.WithFallback wrap(SimEntityFactory factory) {

            if (factory instanceof SimEntityFactory.WithFallback) {

                return (SimEntityFactory.WithFallback) factory;
            } else {

                // Plain factories gain fallback support through the adapter.
                return new SimEntityFactory.WithFallbackAdapter(factory);
            }
        }
    }

    class WithFallbackAdapter implements SimEntityFactory.WithFallback {

        private final SimEntityFactory inner;

        private WithFallbackAdapter(SimEntityFactory inner) {

            this.inner = inner;
        }

        @Override
        public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

            try {

                return inner.createEntityFor(source, requiredEntityType);
            } catch (UnsupportedOperationException ex) {

                // Only UnsupportedOperationException, such as the one a selector throws when no
                // sponsor matches, leads to the fallback; any other exception propagates.
                return orElse.get();
            }
        }

        @Override
        public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

            return inner.createEntityFor(source, requiredEntityType);
        }

        @Override
        public void close() {

            inner.close();
        }
    }
}
