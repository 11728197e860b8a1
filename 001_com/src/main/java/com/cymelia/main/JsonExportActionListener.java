/*
 * Forwards each action event to the dialog's onJsonExport, passing the event through unchanged.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JsonExportActionListener implements ActionListener {
    final ConnectionOptionsDialog adaptee;
    JsonExportActionListener(ConnectionOptionsDialog adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.onJsonExport(e);
    }
}
