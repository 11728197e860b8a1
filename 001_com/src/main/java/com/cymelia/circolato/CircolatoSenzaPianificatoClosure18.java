/*
 * Item listener forwarding every item-state change, selection and deselection alike, to
 * jRadioButtonIntertempoArrivoItemStateChanged on the CircolatoSenzaPianificato instance fixed at
 * construction.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CircolatoSenzaPianificatoClosure18 implements ItemListener {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure18(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        pianificato.jRadioButtonIntertempoArrivoItemStateChanged(evt);
    }
}
