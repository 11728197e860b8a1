/*
 * Forwards each action event it receives to generateNames on the ArchiEditor passed at
 * construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelay implements ActionListener {
    final ArchiEditor target;

    ActionRelay(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        target.generateNames(actionEvent);
    }
}
