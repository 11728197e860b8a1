/*
 * Forwards each action event from the add-depot button to ShuntingFrame.onAddDeposito, which links
 * another location as a depot.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddDepositoListener implements ActionListener {

    final ShuntingFrame owner;

    AddDepositoListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        owner.onAddDeposito(event);
    }

}
