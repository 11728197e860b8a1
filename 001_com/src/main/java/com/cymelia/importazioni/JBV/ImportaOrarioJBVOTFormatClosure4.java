/*
 * Forwards each action event it receives, unchanged, to the owning ImportaOrarioJBVOTFormat's
 * jComboBoxTipoCodiceActionPerformed, and holds nothing but a reference to that owner.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaOrarioJBVOTFormatClosure4 implements ActionListener {
    final ImportaOrarioJBVOTFormat owner;

    ImportaOrarioJBVOTFormatClosure4(ImportaOrarioJBVOTFormat owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.jComboBoxTipoCodiceActionPerformed(event);
    }
}
