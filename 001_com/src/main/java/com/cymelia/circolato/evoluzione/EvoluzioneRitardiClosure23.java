/*
 * Calls jPanelGraficoComponentResized on the held EvoluzioneRitardi whenever the watched component
 * is resized. Move, show and hide events keep the empty ComponentAdapter defaults.
 */
package com.cymelia.circolato.evoluzione;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class EvoluzioneRitardiClosure23 extends ComponentAdapter {
    final EvoluzioneRitardi evoluzioneRitardi;

    EvoluzioneRitardiClosure23(final EvoluzioneRitardi evoluzioneRitardi) {
        this.evoluzioneRitardi = evoluzioneRitardi;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        evoluzioneRitardi.jPanelGraficoComponentResized(e);
    }
}
