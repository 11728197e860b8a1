/*
 * Forwards each action event, unchanged, to jButtonSalvaActionPerformed on the CreaListe instance
 * given at construction; it holds no other state.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaListeClosure10 implements ActionListener {

    final CreaListe creaListe;

    CreaListeClosure10(CreaListe creaListe) {
        this.creaListe = creaListe;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        creaListe.jButtonSalvaActionPerformed(e);
    }

}
