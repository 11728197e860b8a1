package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * A {@link SignallingSystem signalling system} which allows specific "entry in occupied block" aspect sequences.
 * The sequence can be set per route, and defaults to the first of {@link #getSequencesForEntryInOccupiedBlock()},
 * which are the proceed sequences by default.
 */
public interface SignallingSystemWithEntryInOccupiedBlock extends SignallingSystem {

    default List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
        // Entry into an occupied block reuses the proceed sequences unless an implementation
        // overrides this.
        return getSequencesForProceed();
    }

    default SignalAspectSequence getDefaultSequenceForEntryInOccupiedBlock(SignallingRoute signallingRoute) {
        // An empty list throws IndexOutOfBoundsException.
        return getSequencesForEntryInOccupiedBlock().get(0);
    }

    default SignalAspectSequence getSequenceForEntryInOccupiedBlock(SignallingRoute signallingRoute) {
        SignalAspectSequence signalAspectSequence = signallingRoute.getEntryInOccupiedBlockAspectSequence();
        if (signalAspectSequence != null) {
            return signalAspectSequence;
        } else {
            return getDefaultSequenceForEntryInOccupiedBlock(signallingRoute);
        }
    }

    @Override
    default Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
        // Added after proceed and stop, so lookup by code finds those first. By default the
        // proceed sequences appear twice.
        return Iterables.concat(getSequencesForProceed(), getSequencesForStop(), getSequencesForEntryInOccupiedBlock());
    }

}
