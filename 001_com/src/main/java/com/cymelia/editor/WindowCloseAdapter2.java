/*
 * Forwards windowClosing to UnisciGruppiTrenoFrame.onWindowClosing; other window events keep
 * WindowAdapter's empty defaults.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter2 extends WindowAdapter {
    WindowCloseAdapter2(UnisciGruppiTrenoFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent evt) {
        owner.onWindowClosing(evt);
    }

    final UnisciGruppiTrenoFrame owner;
}
