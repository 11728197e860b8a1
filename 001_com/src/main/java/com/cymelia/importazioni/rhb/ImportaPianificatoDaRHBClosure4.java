/*
 * Forwards each action event from the component it is registered on, unchanged, to the
 * planned-import dialog's jButtonAnnullaActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaPianificatoDaRHBClosure4 implements ActionListener {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure4(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jButtonAnnullaActionPerformed(evt);
    }

}
