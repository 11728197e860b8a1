/*
 * Passes every item state change, whether selected or deselected, unchanged to
 * jCheckBoxTitleDatesItemStateChanged on the EvoluzioneRitardi given at construction.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EvoluzioneRitardiClosure11 implements ItemListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure11(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        evoluzioneRitardi.jCheckBoxTitleDatesItemStateChanged(e);
    }
}
