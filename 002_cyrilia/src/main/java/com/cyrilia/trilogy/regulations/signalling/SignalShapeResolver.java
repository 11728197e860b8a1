/*
 * Finds the SignalShape for a signal within a signalling system through a pluggable resolver found
 * with Lookup. The static entry points first pick a resolver, preferring one registered in the
 * given context, then one in the global default lookup, then a built-in fallback, and then call
 * its doGetSignalShape. The fallback resolver answers every request with an UnknownSignalShape,
 * which supports nothing and throws on rendering queries.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.awt.Color;

import org.openide.util.Lookup;

public abstract class SignalShapeResolver {

    /**
     * The context lookup is used both to choose the resolver and as an argument to it.
     */
    public static SignalShape getSignalShape(SignallingSignal signal, SignallingSystem system, Lookup context) {
        return forLookup(context).doGetSignalShape(signal, system, context);
    }

    /**
     * Ignores any context and uses the global lookup both to choose the resolver and as its
     * argument.
     */
    public static SignalShape getSignalShape(SignallingSignal signal, SignallingSystem system) {
        return getDefault().doGetSignalShape(signal, system, Lookup.getDefault());
    }

    /**
     * Each loop returns the first resolver it meets; when none is registered anywhere, a new
     * fallback resolver is created on every call.
     */
    public static SignalShapeResolver forLookup(Lookup lookup) {
        for (SignalShapeResolver resolver : lookup.lookupAll(SignalShapeResolver.class)) {
            return resolver;
        }
        
        for (SignalShapeResolver resolver : Lookup.getDefault().lookupAll(SignalShapeResolver.class)) {
            return resolver;
        }

        return new DefaultSignalShapeResolver();
    }

    /**
     * Same as forLookup without the context step.
     */
    public static SignalShapeResolver getDefault() {
        for (SignalShapeResolver resolver : Lookup.getDefault().lookupAll(SignalShapeResolver.class)) {
            return resolver;
        }
        
        return new DefaultSignalShapeResolver();
    }

    protected abstract SignalShape doGetSignalShape(SignallingSignal signal, SignallingSystem system, Lookup context);

    public static class DefaultSignalShapeResolver extends SignalShapeResolver {

        /**
         * A single instance per resolver, returned for every signal and system.
         */
        private final SignalShape unknown = new UnknownSignalShape();

        @Override
        protected SignalShape doGetSignalShape(SignallingSignal signal, SignallingSystem system, Lookup context) {
            return unknown;
        }

    }

    public static class UnknownSignalShape implements SignalShape {

        @Override
        public String getCode() {
            return "unknown";
        }

        @Override
        public String getDisplayName() {
            return "Unknown";
        }

        @Override
        public String getShortDescription() {
            return "Unknown";
        }

        @Override
        public boolean isSupported(SignallingSystem signallingSystem, SignallingSignal signal, Iterable<? extends SignalAspect> aspects) {
            return false;
        }

        /**
         * Rendering queries are not implemented and throw UnsupportedOperationException, so
         * isSupported must be checked before using the shape.
         */
        @Override
        public int getPositionsCount() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isHidden(int position) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isOn(SignalAspect aspect, int position) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isOn(SignalAspect aspect, int position, int phase) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Color getColor(SignalAspect aspect, int position, int phase) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Color getOffColor(int position) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public int getPhaseCount(SignalAspect aspect) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
