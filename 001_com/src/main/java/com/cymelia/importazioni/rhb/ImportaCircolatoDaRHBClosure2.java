/*
 * Forwards each action event from the component it is registered on, unchanged, to the import
 * dialog's jButtonApriActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoDaRHBClosure2 implements ActionListener {

    final ImportaCircolatoDaRHB importaDaRHB;

    ImportaCircolatoDaRHBClosure2(ImportaCircolatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jButtonApriActionPerformed(evt);
    }

}
