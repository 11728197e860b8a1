/*
 * Chooses the shape for a signal by scanning shape sources in order and returning the first shape
 * that accepts the signal, its system and its possible aspects. When no shape matches, one shared
 * unknown shape is returned. Aspect enumeration is deferred and cached, so it runs at most once
 * per call and only if a shape actually iterates the aspects.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.openide.util.Lookup;

public class DelegatingSignalShapeResolver extends SignalShapeResolver {

    private final SignalShape unknownShape = new UnknownSignalShape();
    private final SignalAspectEnumerator signalAspectEnumerator;

    private final Iterable<? extends SignalShapeSource> signalShapeSources;

    /**
     * Takes the default enumerator and every SignalShapeSource registered in the global Lookup.
     */
    public DelegatingSignalShapeResolver() {
        this.signalAspectEnumerator = SignalAspectEnumerator.getDefault();
        this.signalShapeSources = Lookup.getDefault().lookupAll(SignalShapeSource.class);
    }

    /**
     * Sources are tried in the order given.
     */
    public DelegatingSignalShapeResolver(SignalAspectEnumerator signalAspectEnumerator, SignalShapeSource... availableShapeSources) {
        this.signalAspectEnumerator = signalAspectEnumerator;
        this.signalShapeSources = Arrays.asList(availableShapeSources);
    }

    @Override
    protected SignalShape doGetSignalShape(final SignallingSignal signal, final SignallingSystem signallingSystem, final Lookup context) {
        // Wrapping the enumeration in a memoized supplier avoids computing aspects for sources
        // that never need them.
        final Iterable<? extends SignalAspect> aspectsToDisplay = LazyIterable.memoize(() ->
        		signalAspectEnumerator.getAllPossibileSignalAspects(signal, signallingSystem, context)
        );
        // Sources that are aspect-independent get an empty set, so their shapes never trigger the
        // enumeration.
        for (SignalShapeSource shapeSource : signalShapeSources)
            if (shapeSource.isSupported(signallingSystem))
                for (SignalShape shape : shapeSource.getSignalShapes())
                    if (shape.isSupported(signallingSystem, signal, shapeSource.isAspectIndependent()?Collections.emptySet():aspectsToDisplay))
                        return shape;

        // The same instance is returned for every unmatched signal.
        return unknownShape;
    }

    /**
     * Iterable whose backing collection is produced by a supplier on first use; Guava's
     * Suppliers.memoize calls the supplier once and then returns the stored result.
     */
    private static class LazyIterable<T>
            implements Iterable<T> {

        public static <T> LazyIterable memoize(final Supplier<Iterable<T>> iterableSupplier) {
            return new LazyIterable<>(iterableSupplier);
        }
        private final Supplier<Iterable<T>> iterableSupplier;

        public LazyIterable(final Supplier<Iterable<T>> iterableSupplier) {
            this.iterableSupplier = Suppliers.memoize(iterableSupplier);
        }

        @Override
        public Iterator<T> iterator() {
            // Each call gives a fresh iterator over the same cached collection, so the aspects can
            // be traversed several times.
            return iterableSupplier.get().iterator();
        }

    }
}
