/*
 * Action listener that hands each action event, unchanged, to owner.jButtonLogFileActionPerformed
 * and keeps no state beyond the owner reference.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportaCIFClosure18 implements ActionListener {
    final ImportaCIF owner;

    ImportaCIFClosure18(ImportaCIF owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.jButtonLogFileActionPerformed(e);
    }
}
