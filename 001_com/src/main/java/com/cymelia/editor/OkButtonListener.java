/*
 * Forwards an OK click to ArcEditor.saveArco, which validates and stores the arc and closes only
 * on success.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    final ArcEditor owner;

    OkButtonListener(ArcEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.saveArco(evt);
    }
}
