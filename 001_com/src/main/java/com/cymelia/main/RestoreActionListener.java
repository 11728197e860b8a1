/*
 * Forwards each action event to the dialog's onRestore, passing the event through unchanged.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreActionListener implements ActionListener {
    final ConnectionOptionsDialog adaptee;
    RestoreActionListener(ConnectionOptionsDialog adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.onRestore(e);
    }
}
