/*
 * Forwards each action event it receives, unchanged, to the owning ImportaOrarioTDefJBV's
 * jButtonApriLookupActionPerformed, and holds only that owner reference.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaOrarioTDefJBVClosure5 implements ActionListener {
    final ImportaOrarioTDefJBV owner;

    ImportaOrarioTDefJBVClosure5(ImportaOrarioTDefJBV jbv) {
        this.owner = jbv;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.jButtonApriLookupActionPerformed(event);
    }
}
