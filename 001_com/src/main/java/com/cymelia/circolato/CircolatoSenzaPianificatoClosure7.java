/*
 * Item listener forwarding every item-state change, selection and deselection alike, to
 * jRadioButtonPercorrenzaItemStateChanged on the CircolatoSenzaPianificato instance fixed at
 * construction.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CircolatoSenzaPianificatoClosure7 implements ItemListener {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure7(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        pianificato.jRadioButtonPercorrenzaItemStateChanged(evt);
    }
}
