/*
 * Action listener forwarding every action event, unchanged, to jButtonEsportaCSVActionPerformed on
 * the CircolatoSenzaPianificato instance it was constructed with; it holds no other state.
 */
package com.cymelia.circolato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CircolatoSenzaPianificatoClosure6 implements ActionListener {

    final CircolatoSenzaPianificato pianificato;

    CircolatoSenzaPianificatoClosure6(CircolatoSenzaPianificato pianificato) {
        this.pianificato = pianificato;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        pianificato.jButtonEsportaCSVActionPerformed(evt);
    }
}
