/*
 * Calls formWindowClosing on the held EvoluzioneRitardi when the window is being closed. All other
 * window events keep the empty WindowAdapter defaults.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class EvoluzioneRitardiClosure3 extends WindowAdapter {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure3(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        evoluzioneRitardi.formWindowClosing(e);
    }
}
