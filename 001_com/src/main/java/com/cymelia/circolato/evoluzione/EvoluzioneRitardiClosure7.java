/*
 * Calls jTextFieldRitardoMassimoFocusLost on the held EvoluzioneRitardi when focus is lost.
 * Focus-gained events fall through to the empty FocusAdapter default.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EvoluzioneRitardiClosure7 extends FocusAdapter {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure7(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        evoluzioneRitardi.jTextFieldRitardoMassimoFocusLost(e);
    }
}
