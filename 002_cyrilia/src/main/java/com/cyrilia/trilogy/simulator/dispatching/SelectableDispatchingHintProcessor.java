/*
 * Defines processors that decide whether they handle a dispatching hint and then apply it to a
 * train at a target signal. Two base classes make both steps final. One matches a single
 * DispatchingHints value by identity. The other matches any hint of a given class, optionally
 * narrowed by a subclass check, and casts it before delegating; its process casts, so it should
 * follow a successful isSupported.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingHints;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public interface SelectableDispatchingHintProcessor {

    public boolean isSupported(DispatchingHint dispatchingHint,
            MacroTrainActualPathEntry targetEntry, Lookup context);

    public void process(double time, SimTrain train, DispatchingHint dispatchingHint,
            MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
            Lookup context);

    public static abstract class SimpleSelectableDispatchingHintProcessor implements SelectableDispatchingHintProcessor {

        private final DispatchingHints dispatchingHint;

        public SimpleSelectableDispatchingHintProcessor(DispatchingHints dispatchingHint) {
            this.dispatchingHint = dispatchingHint;
        }

        @Override
        public final boolean isSupported(DispatchingHint dispatchingHint,
                MacroTrainActualPathEntry targetEntry, Lookup context) {
            // Compares by reference, so only the exact constant given to the constructor matches.
            return dispatchingHint == this.dispatchingHint;
        }

        @Override
        public final void process(double time, SimTrain train, DispatchingHint dispatchingHint,
                MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
                Lookup context) {
            // Ignores the hint argument and passes the stored constant instead.
            processDispatchingHint(time, train, this.dispatchingHint, currentEntry, targetSignal, targetEntry, context);
        }

        protected abstract void processDispatchingHint(double time, SimTrain train, DispatchingHints dispatchingHint,
                MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
                Lookup context);
    }

    public static abstract class AbstractSelectableDispatchingHintProcessor<T extends DispatchingHint>
            implements SelectableDispatchingHintProcessor {

        /**
         * Used both to test incoming hints and to cast them.
         */
        private final Class<T> dispatchingHintClass;

        public AbstractSelectableDispatchingHintProcessor(Class<T> dispatchingHintClass) {
            this.dispatchingHintClass = dispatchingHintClass;
        }

        @Override
        public final boolean isSupported(DispatchingHint dispatchingHint,
                MacroTrainActualPathEntry targetEntry, Lookup context) {
            // Checks the type first so the cast cannot fail, then lets subclasses refine the
            // match; a null hint fails isInstance and is unsupported.
            return dispatchingHintClass.isInstance(dispatchingHint)
                    && isDispatchingHintSupported(dispatchingHintClass.cast(dispatchingHint), targetEntry, context);
        }

        /**
         * By default accepts every hint of the right class; override to reject based on the target
         * entry or context.
         */
        protected boolean isDispatchingHintSupported(T dispatchingHint,
                MacroTrainActualPathEntry targetEntry, Lookup context) {
            return true;
        }

        @Override
        public final void process(double time, SimTrain train, DispatchingHint dispatchingHint,
                MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
                Lookup context) {
            // Throws ClassCastException if given a hint of another class, which isSupported would
            // have rejected.
            processDispatchingHint(time, train, dispatchingHintClass.cast(dispatchingHint), currentEntry, targetSignal, targetEntry, context);
        }

        protected abstract void processDispatchingHint(double time, SimTrain train, T dispatchingHint,
                MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
                Lookup context);
    }
}
