/*
 * Hands the window-closing event to the import panel's onWindowClosing; the other window events
 * keep the empty WindowAdapter defaults.
 */
package com.cymelia.railml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportPanelWindowListener extends WindowAdapter {

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }

    ImportPanelWindowListener(final RailMLImportPanel owner) {
        super();
        this.owner = owner;
    }

    final RailMLImportPanel owner;
}
