/*
 * Forwards button actions to the dialog's onDeleteDatabase, passing the event through unchanged.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteDatabaseActionListener implements ActionListener {
    final ConnectionOptionsDialog adaptee;
    DeleteDatabaseActionListener(ConnectionOptionsDialog adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.onDeleteDatabase(e);
    }
}
