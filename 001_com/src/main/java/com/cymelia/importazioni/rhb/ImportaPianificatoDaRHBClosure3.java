/*
 * Forwards each action event from the component it is registered on, unchanged, to the
 * planned-import dialog's jButtonImportaActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaPianificatoDaRHBClosure3 implements ActionListener {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure3(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jButtonImportaActionPerformed(evt);
    }

}
