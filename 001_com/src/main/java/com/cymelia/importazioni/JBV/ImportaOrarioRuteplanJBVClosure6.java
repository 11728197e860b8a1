/*
 * Forwards each action event it receives, unchanged, to the owning ImportaOrarioRuteplanJBV's
 * jButtonSelectLogFileActionPerformed, and holds nothing but a reference to that owner.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaOrarioRuteplanJBVClosure6 implements ActionListener {
    final ImportaOrarioRuteplanJBV owner;

    ImportaOrarioRuteplanJBVClosure6(ImportaOrarioRuteplanJBV jbv) {
        this.owner = jbv;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.owner.jButtonSelectLogFileActionPerformed(event);
    }
}
