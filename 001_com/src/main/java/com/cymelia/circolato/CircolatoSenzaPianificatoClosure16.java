/*
 * Item listener forwarding every item-state change, selection and deselection alike, to
 * jCheckCumulativeItemStateChanged on the CircolatoSenzaPianificato instance fixed at
 * construction.
 */
package com.cymelia.circolato;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CircolatoSenzaPianificatoClosure16 implements ItemListener {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure16(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        pianificato.jCheckCumulativeItemStateChanged(evt);
    }
}
