/*
 * Relays the save button's action events to ShuntingFrame.onSalvaClicked, which runs save and
 * shows its result.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener implements ActionListener {

    final ShuntingFrame owner;

    SaveListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onSalvaClicked(event);
    }

}
