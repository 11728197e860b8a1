/*
 * Forwards each action event it receives, unchanged, to the owning ImportaOrarioJBVOTFormat's
 * jButtonAnnullaActionPerformed, and holds nothing but a reference to that owner.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaOrarioJBVOTFormatClosure2 implements ActionListener {
    final ImportaOrarioJBVOTFormat owner;

    ImportaOrarioJBVOTFormatClosure2(ImportaOrarioJBVOTFormat owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.jButtonAnnullaActionPerformed(event);
    }
}
