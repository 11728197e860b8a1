/*
 * Forwards the window-closing event of a LayoutStazione window to its formWindowClosing method.
 * Only windowClosing is overridden, so other window events keep WindowAdapter's empty behaviour.
 */
package com.cymelia.layoutStazione;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LayoutStazioneClosure10 extends WindowAdapter {

    LayoutStazioneClosure10(LayoutStazione stazione) {
        super();
        this.stazione = stazione;
    }

    @Override
    public void windowClosing(WindowEvent windowevent)
    {
        stazione.formWindowClosing(windowevent);
    }

    final LayoutStazione stazione;
}
