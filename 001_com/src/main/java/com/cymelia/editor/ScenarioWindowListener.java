/*
 * Forwards the frame's window-closing event to ScenarioSelectionDialog.onWindowClosing, which runs
 * close(), since the frame does nothing on close itself.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ScenarioWindowListener extends WindowAdapter {

    final ScenarioSelectionDialog owner;

    ScenarioWindowListener(ScenarioSelectionDialog d) {
        super();
        owner = d;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
