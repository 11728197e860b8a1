/*
 * Calls jTextFieldRitardoMinimoFocusLost on the held EvoluzioneRitardi when focus is lost.
 * Focus-gained events fall through to the empty FocusAdapter default.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class EvoluzioneRitardiClosure14 extends FocusAdapter {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure14(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        evoluzioneRitardi.jTextFieldRitardoMinimoFocusLost(e);
    }
}
