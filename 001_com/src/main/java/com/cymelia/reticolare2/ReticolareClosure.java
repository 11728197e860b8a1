/*
 * Forwards the window-closing notification to formWindowClosing on the Reticolare fixed at
 * construction, while WindowAdapter leaves every other window callback empty.
 */
package com.cymelia.reticolare2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReticolareClosure
        extends WindowAdapter {
    final Reticolare reticolare;

    ReticolareClosure(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.reticolare.formWindowClosing(event);
    }
}
