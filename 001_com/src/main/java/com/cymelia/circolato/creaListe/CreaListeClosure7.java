/*
 * Forwards each action event, unchanged, to jButtonCalculateActionPerformed on the CreaListe
 * instance given at construction; it holds no other state.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaListeClosure7 implements ActionListener {

    final CreaListe creaListe;

    CreaListeClosure7(CreaListe creaListe) {
        this.creaListe = creaListe;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        creaListe.jButtonCalculateActionPerformed(e);
    }

}
