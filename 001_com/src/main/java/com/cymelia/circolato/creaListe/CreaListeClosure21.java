/*
 * Forwards each action event, unchanged, to jButtonExportDataActionPerformed on the CreaListe
 * instance given at construction; it holds no other state.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaListeClosure21 implements ActionListener {

    final CreaListe creaListe;

    CreaListeClosure21(CreaListe creaListe) {
        this.creaListe = creaListe;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        creaListe.jButtonExportDataActionPerformed(e);
    }

}
