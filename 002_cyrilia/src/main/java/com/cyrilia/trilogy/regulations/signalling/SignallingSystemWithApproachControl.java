package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * A {@link SignallingSystem signalling system} which allows specific aspect sequences to be used for approach
 * control. The approach aspect sequence can be set per route, and defaults to the first of
 * {@link #getSequencesForApproach()}, which are the stop sequences by default.
 */
public interface SignallingSystemWithApproachControl extends SignallingSystem {

    /**
     * Approach control reuses the stop sequences unless an implementation overrides this.
     */
    default List<? extends SignalAspectSequence> getSequencesForApproach() {
        return getSequencesForStop();
    }

    default SignalAspectSequence getDefaultSequenceForApproach(SignallingRoute signallingRoute) {
        // The first approach sequence is the default for every route. An empty list throws
        // IndexOutOfBoundsException.
        return getSequencesForApproach().get(0);
    }

    default SignalAspectSequence getSequenceForApproach(SignallingRoute signallingRoute) {
        SignalAspectSequence signalAspectSequence = signallingRoute.getApproachAspectSequence();
        if (signalAspectSequence != null) {
            return signalAspectSequence;
        } else {
            return getDefaultSequenceForApproach(signallingRoute);
        }
    }

    @Override
    default Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
        // Adds the approach sequences last, so getAspectSequence still prefers proceed, then stop,
        // when codes collide. With the default implementation, stop sequences appear twice.
        return Iterables.concat(getSequencesForProceed(), getSequencesForStop(), getSequencesForApproach());
    }


}
