/*
 * Sends each action event to confirm on the owning DuplicaTreniDialog, so the dialog's own method
 * decides what confirming does.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {
    
    final DuplicaTreniDialog owner;
    
    ConfirmActionListener(DuplicaTreniDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.confirm(evt);
    }
}
