/*
 * Relays each item event, selections and deselections alike, to
 * jCheckBoxCaricaFileItemStateChanged on the held OccupazioneBinariCircolato. It does not check
 * the state change itself.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OccupazioneBinariCircolatoClosure33 implements ItemListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure33(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        circolato.jCheckBoxCaricaFileItemStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
