/*
 * Passes each action event from the depot combo box to ShuntingFrame.onDepositoSelected, which
 * records the chosen depot's id.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DepositoSelectionListener implements ActionListener {

    final ShuntingFrame owner;

    DepositoSelectionListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onDepositoSelected(event);
    }

}
