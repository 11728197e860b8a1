/*
 * Decorator that calls initialize on each entity the next factory returns before handing it back,
 * for both creation overloads and for transforms. The next factory is wrapped first so the
 * fallback overload is always available; closing passes straight through.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.cyrilia.trilogy.simulator.SimEntity;

public class InitializingSimEntityFactory implements SimEntityFactory.WithFallback {

    private final SimEntityFactory.WithFallback nextFactory;

    public InitializingSimEntityFactory(SimEntityFactory nextFactory) {

        Preconditions.checkArgument(nextFactory != null, "nextFactory cannot be null");

        this.nextFactory = SimEntityFactory.WithFallback.wrap(nextFactory);
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType) {

        T result = nextFactory.createEntityFor(source, requiredEntityType);

        // Runs on the returned entity whether it came from a sponsor or from the fallback
        // supplier; a null result fails here with NullPointerException.
        result.initialize();

        return result;
    }

    @Override
    public <T extends SimEntity> T createEntityFor(Object source, Class<T> requiredEntityType, Supplier<T> orElse) {

        T result = nextFactory.createEntityFor(source, requiredEntityType, orElse);

        result.initialize();

        return result;
    }

    @Override
    public <IN, OUT extends SimEntity> Function<IN, OUT> createTransform(Class<OUT> requiredEntityType) {

        // The transform calls nextFactory directly instead of this class's createEntityFor, so it
        // repeats the initialize call itself.
        return new Function<IN, OUT>() {

            @Override
            public OUT apply(IN source) {

                OUT result = nextFactory.createEntityFor(source, requiredEntityType);

                result.initialize();

                return result;
            }
        };
    }

    @Override
    public void close() {

        nextFactory.close();
    }
}
