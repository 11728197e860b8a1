/*
 * Passes every item state change, whether selected or deselected, unchanged to
 * jRadioButtonNormalDirectionItemStateChanged on the EvoluzioneRitardi given at construction.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EvoluzioneRitardiClosure22 implements ItemListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure22(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        evoluzioneRitardi.jRadioButtonNormalDirectionItemStateChanged(e);
    }
}
