/*
 * Relays each item event, selections and deselections alike, to
 * jComboBoxTipiCodiceItemStateChanged on the held OccupazioneBinariCircolato. It does not check
 * the state change itself.
 */
package com.cymelia.occupazioneBinari;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OccupazioneBinariCircolatoClosure3 implements ItemListener {
    // Costruttore
    OccupazioneBinariCircolatoClosure3(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
        circolato.jComboBoxTipiCodiceItemStateChanged(e);
    }
    private final OccupazioneBinariCircolato circolato;
}
