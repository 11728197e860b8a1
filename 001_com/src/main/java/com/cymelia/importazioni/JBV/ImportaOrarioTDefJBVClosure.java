/*
 * Forwards a window-closing event to the owning ImportaOrarioTDefJBV's formWindowClosing. Other
 * window events fall to WindowAdapter's empty methods and are ignored.
 */
package com.cymelia.importazioni.JBV;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ImportaOrarioTDefJBVClosure extends WindowAdapter {
    final ImportaOrarioTDefJBV owner;

    ImportaOrarioTDefJBVClosure(ImportaOrarioTDefJBV jbv) {
        super();
        this.owner = jbv;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        this.owner.formWindowClosing(event);
    }
}
