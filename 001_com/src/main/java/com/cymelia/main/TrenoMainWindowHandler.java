/*
 * Passes window-closing events to TrenoMain's onWindowClosing; other window events use
 * WindowAdapter's empty methods.
 */
package com.cymelia.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TrenoMainWindowHandler extends WindowAdapter {
    final TrenoMain adaptee;

    TrenoMainWindowHandler(TrenoMain adaptee) {
        this.adaptee=adaptee;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        adaptee.onWindowClosing(e);
    }
}
