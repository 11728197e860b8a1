/*
 * Passes only ancestor-added events to jButtonShiftAvantiAncestorAdded on the held
 * EvoluzioneRitardi. The other two AncestorListener callbacks exist only because the interface
 * demands them.
 */
package com.cymelia.circolato.evoluzione;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class EvoluzioneRitardiClosure18 implements AncestorListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure18(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void ancestorAdded(final AncestorEvent e) {
        evoluzioneRitardi.jButtonShiftAvantiAncestorAdded(e);
    }

    /**
     * Moving an ancestor triggers nothing.
     */
    @Override
    public void ancestorMoved(final AncestorEvent e) {
    }

    /**
     * Removing an ancestor triggers nothing.
     */
    @Override
    public void ancestorRemoved(final AncestorEvent e) {
    }
}
