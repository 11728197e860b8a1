/*
 * Forwards button actions to the dialog's onRenameDatabase, passing the event through unchanged.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameDatabaseActionListener implements ActionListener {
    final ConnectionOptionsDialog adaptee;
    RenameDatabaseActionListener(ConnectionOptionsDialog adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.onRenameDatabase(e);
    }
}
