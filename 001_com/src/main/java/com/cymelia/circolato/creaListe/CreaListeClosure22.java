/*
 * Forwards each action event, unchanged, to jButtonCopyStationsToClipboardCommaListActionPerformed
 * on the CreaListe instance given at construction; it holds no other state.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaListeClosure22 implements ActionListener {

    final CreaListe creaListe;

    CreaListeClosure22(CreaListe creaListe) {
        this.creaListe = creaListe;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        creaListe.jButtonCopyStationsToClipboardCommaListActionPerformed(e);
    }

}
