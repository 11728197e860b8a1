/*
 * Forwards each action event from the component it is registered on, unchanged, to the import
 * dialog's jComboBoxTipoCodiceActionPerformed method, which handles it.
 */
package com.cymelia.importazioni.rhb;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCircolatoDaRHBClosure5 implements ActionListener {

    final ImportaCircolatoDaRHB importaDaRHB;

    ImportaCircolatoDaRHBClosure5(ImportaCircolatoDaRHB importaDaRHB) {
        this.importaDaRHB = importaDaRHB;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        importaDaRHB.jComboBoxTipoCodiceActionPerformed(evt);
    }

}
