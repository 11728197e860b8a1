/*
 * Overrides only windowClosing from WindowAdapter and hands the event to formWindowClosing on the
 * held OccupazioneBinariCircolato. Other window events use the adapter's empty defaults.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OccupazioneBinariCircolatoClosure2 extends WindowAdapter {
    // Costruttore
    OccupazioneBinariCircolatoClosure2(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void windowClosing(WindowEvent e) {
        circolato.formWindowClosing(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
