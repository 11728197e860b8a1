/*
 * Passes the window-closing event to owner.formWindowClosing; since it extends WindowAdapter, all
 * other window events do nothing.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaCIFClosure extends WindowAdapter {
    final ImportaCIF owner;

    ImportaCIFClosure(ImportaCIF owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.formWindowClosing(e);
    }
}
