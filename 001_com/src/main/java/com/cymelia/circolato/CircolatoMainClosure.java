/*
 * Adapts window events to CircolatoMain: only windowClosing is overridden, and it passes the event
 * unchanged to formWindowClosing.
 */
package com.cymelia.circolato;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CircolatoMainClosure extends WindowAdapter {

    final CircolatoMain main;

    CircolatoMainClosure(CircolatoMain main) {
        this.main = main;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        main.formWindowClosing(evt);
    }
}
