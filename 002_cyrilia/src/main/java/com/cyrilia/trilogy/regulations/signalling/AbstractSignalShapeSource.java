/*
 * Base for shape sources bound to one signalling system; subclasses register shapes with addShape,
 * and every lookup scans that list in registration order. A source accepts its own system and any
 * system that is the same as or a child of it, as isSameOrChildOf decides.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractSignalShapeSource<S extends SignalShape, T extends SignallingSystem>
        implements SignalShapeSource {

    protected final T signallingSystem;
    private final List<S> shapes = new ArrayList<>();

    protected AbstractSignalShapeSource(T signallingSystem) {
        this.signallingSystem = signallingSystem;
    }

    @Override
    public final boolean isSupported(SignallingSystem signallingSystem) {
        return signallingSystem.isSameOrChildOf(this.signallingSystem);
    }

    @Override
    public final List<S> getSignalShapes() {
        // Returns the backing list itself, so the order of addShape calls is the order callers
        // see.
        return shapes;
    }

    protected S addShape(S shape) {
        shapes.add(shape);
        return shape;
    }

    public Iterable<S> getSignalShapes(SignallingSignal signal, SignallingSystem signallingSystem, SignalAspect requiredAspect) {
        return getSignalShapes(signal, signallingSystem, Collections.singleton(requiredAspect));
    }

    public Iterable<S> getSignalShapes(final SignallingSignal signal, final SignallingSystem signallingSystem, final Iterable<? extends SignalAspect> requiredAspects) {
        // Returns a lazy Guava view: the predicate runs on each iteration, so shapes added later
        // are included.
        return Iterables.filter(getSignalShapes(),
                shape -> shape.isSupported(signallingSystem, signal, requiredAspects)
        );
    }

    /**
     * Passes null for both system and signal, so only the aspect is offered to each shape; returns
     * the first registered shape that accepts it, or null when none does.
     */
    public S getShape(final SignalAspect aspect) {
        for (S signalShape : getSignalShapes())
            if (signalShape.isSupported(null, null, Collections.singleton(aspect)))
                return signalShape;

        return null;
    }

}
