/*
 * Forwards each action event from the component it is registered on, unchanged, to the
 * planned-import dialog's jButtonApriActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaPianificatoDaRHBClosure2 implements ActionListener {

    final ImportaPianificatoDaRHB importaDaRHB;

    ImportaPianificatoDaRHBClosure2(ImportaPianificatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jButtonApriActionPerformed(evt);
    }

}
