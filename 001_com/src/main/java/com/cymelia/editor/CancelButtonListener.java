/*
 * Forwards a Cancel click to ArcEditor.closeDialog, closing the editor without storing the arc.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    final ArcEditor owner;

    CancelButtonListener(ArcEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.closeDialog(evt);
    }
}
