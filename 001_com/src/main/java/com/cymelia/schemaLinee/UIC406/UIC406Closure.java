/*
 * Window listener that passes every windowClosing event, unchanged, to formWindowClosing on the
 * UIC406 instance supplied at construction.
 */
package com.cymelia.schemaLinee.UIC406;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UIC406Closure extends WindowAdapter {
    final UIC406 uic406;
    
    UIC406Closure(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void windowClosing(WindowEvent event) {
        this.uic406.formWindowClosing(event);
    }
}
