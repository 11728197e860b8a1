/*
 * Passes every item state change, whether selected or deselected, unchanged to
 * jComboBoxTipoCodiceItemStateChanged on the EvoluzioneRitardi given at construction.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EvoluzioneRitardiClosure6 implements ItemListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure6(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        evoluzioneRitardi.jComboBoxTipoCodiceItemStateChanged(e);

    }
}
