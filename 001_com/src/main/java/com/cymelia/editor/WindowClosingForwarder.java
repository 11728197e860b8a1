/*
 * Forwards only the window-closing event to the owning LineeFrame's onWindowClosing handler; other
 * window events reach the adapter's empty methods.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*package*/ class WindowClosingForwarder extends WindowAdapter {

    final LineeFrame owner;

    WindowClosingForwarder(LineeFrame owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        owner.onWindowClosing(evt);
    }

}
