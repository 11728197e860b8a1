/*
 * Passes each action event from the component it is registered on unchanged to
 * datePickerDataInizioActionPerformed of the held EvoluzioneRitardi.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EvoluzioneRitardiClosure20 implements ActionListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure20(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        evoluzioneRitardi.datePickerDataInizioActionPerformed(e);
    }
}
