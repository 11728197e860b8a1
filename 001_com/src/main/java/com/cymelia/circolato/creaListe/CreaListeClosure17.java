/*
 * Forwards each action event, unchanged, to jButtonCopyTrainsToClipboardCommaListActionPerformed
 * on the CreaListe instance given at construction; it holds no other state.
 */
package com.cymelia.circolato.creaListe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreaListeClosure17 implements ActionListener {

    final CreaListe creaListe;

    CreaListeClosure17(CreaListe creaListe) {
        this.creaListe = creaListe;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        creaListe.jButtonCopyTrainsToClipboardCommaListActionPerformed(e);
    }

}
