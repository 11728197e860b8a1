/*
 * Passes each action event from the component it is registered on unchanged to
 * datePickerDataFineActionPerformed of the held EvoluzioneRitardi.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EvoluzioneRitardiClosure21 implements ActionListener {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure21(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        evoluzioneRitardi.datePickerDataFineActionPerformed(e);
    }
}
