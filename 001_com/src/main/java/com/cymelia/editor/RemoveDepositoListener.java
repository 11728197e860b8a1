/*
 * Relays each action event from the remove-depot button to ShuntingFrame.onRemoveDeposito, which
 * unlinks the selected depot from the location.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveDepositoListener implements ActionListener {

    final ShuntingFrame owner;

    RemoveDepositoListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onRemoveDeposito(event);
    }

}
