package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the window of a menu entry: its index and class name, through TrenoBase.createWindow.
 */
class CommandListener implements ActionListener {

    final int column;
    final String text;
    final TrenoBase owner;

    CommandListener(final TrenoBase owner, final int column, final String text) {
        this.owner = owner;
        this.column = column;
        this.text = text;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The event itself is ignored; every firing opens the same entry.
        owner.createWindow(this.column, text);
    }
}
