/*
 * Window listener that hands the closing event straight to OrarioTabellare.formWindowClosing, so
 * the closing logic stays in that form class.
 */
package com.cymelia.orarioTabellare;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OrarioTabellareClosure extends WindowAdapter {
    final OrarioTabellare orarioTabellare;

    OrarioTabellareClosure(OrarioTabellare orarioTabellare) {
        this.orarioTabellare = orarioTabellare;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        orarioTabellare.formWindowClosing(evt);
    }
}
