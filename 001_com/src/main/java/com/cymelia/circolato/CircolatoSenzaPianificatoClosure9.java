/*
 * Action listener forwarding every action event, unchanged, to jButtonAggiornaActionPerformed on
 * the CircolatoSenzaPianificato instance it was constructed with; it holds no other state.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoSenzaPianificatoClosure9 implements ActionListener {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure9(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        pianificato.jButtonAggiornaActionPerformed(evt);
    }
}
