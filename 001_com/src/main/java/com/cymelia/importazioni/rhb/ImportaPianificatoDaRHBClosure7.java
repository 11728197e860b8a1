/*
 * Forwards each action event from the component it is registered on, unchanged, to the
 * planned-import dialog's jButtonLogFileActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaPianificatoDaRHBClosure7 implements ActionListener {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure7(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jButtonLogFileActionPerformed(evt);
    }
}
